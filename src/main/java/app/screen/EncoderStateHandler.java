/*
 * Handles encoder state changes for ScreenRecordManager by restarting the recording service or
 * reporting an encode error. It reads and updates the manager's encodeErrorCount, isSystem and
 * callback. It keeps the width and height the encoder was started with, so a restarted service
 * gets the same size as intent extras.
 */
package app.screen;

import android.content.Intent;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.L;
import com.beltenor.medialib.EncodeThread$EncoderCallback$StateEnum;
import com.beltenor.medialib.ScreenRecordManager$ScreenRecordCallback$StateEnum;
import com.beltenor.medialib.ScreenRecordService;
import com.beltenor.medialib.ScreenRecordService_sys;

/**
 * 编码器状态回调
 */
public final class EncoderStateHandler {
    public final ScreenRecordManager manager;
    public final float width, height;

    public EncoderStateHandler(ScreenRecordManager manager, float width, float height) {
        this.manager = manager;
        this.width = width;
        this.height = height;
    }

    public final void onEncodeStateChanged(EncodeThread$EncoderCallback$StateEnum stateEnum) {
        // encodeErrorCount goes up on every call that passes this check. Starting from 0, the
        // fourth call sees 3, resets the count, reports STATE_ENCODE_ERROR and returns without
        // handling stateEnum.
        if (manager.encodeErrorCount > 2) {
            manager.encodeErrorCount = 0;
            if (manager.callback != null) {
                L.d("ScreenRecordManager", "STATE_ENCODE_ERROR 编码器编码错误了");
                manager.callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_ENCODE_ERROR);
            }
            return;
        }

        manager.encodeErrorCount++;

        String state = String.valueOf(stateEnum);
        boolean isSystem = manager.isSystem;
        L.i("ScreenRecordManager", "ScreenRecordService->encodeStateChange stateEnum:" + state + " isSystem:" + isSystem + " isScreenRecording:" + ScreenRecordManager.getInstance().isScreenRecording.get());
        // Ordinal 1 restarts the capture service only while recording is still flagged active,
        // choosing the system or regular service by isSystem. Ordinal 2 reports STATE_ENCODE_ERROR
        // when a callback is set. Any other state is only logged.
        if (stateEnum.ordinal() == 1) {
            if (ScreenRecordManager.getInstance().isScreenRecording.get()) {
                if (isSystem) {
                    AppConfigure.getApplication().startService(new Intent(AppConfigure.getApplication(), ScreenRecordService_sys.class).putExtra("width", width).putExtra("height", height));
                } else {
                    AppConfigure.getApplication().startService(new Intent(AppConfigure.getApplication(), ScreenRecordService.class).putExtra("width", width).putExtra("height", height));
                }
            }
        } else if (stateEnum.ordinal() == 2 && manager.callback != null) {
            L.d("ScreenRecordManager", "STATE_ENCODE_ERROR 编码器启动失败");
            manager.callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_ENCODE_ERROR);
        }
    }
}
