package app.handler;

import android.app.Service;
import android.os.Handler;
import android.os.Message;

import com.beltenor.common.L;
import com.beltenor.medialib.ScreenCaptureActivity;

/**
 * Handler callback of the capture screens; type picks the owner. 2 is ScreenCaptureActivity,
 * whose message 0 is the 30 s consent timeout. 3 to 6 are the capture services
 * (ScreenRecordMP4Service, ScreenRecordMP4Service_sys, ScreenRecordService,
 * ScreenRecordService_sys), whose message 1 follows a failed start and stops the service.
 */
public final class HandlerCallback implements Handler.Callback {
    public final int type;
    public final Object target;

    public HandlerCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (type) {
            case 2: {
                ScreenCaptureActivity activity = (ScreenCaptureActivity) target;
                if (msg.what == ScreenCaptureActivity.MSG_TIMEOUT && !activity.destroyed) {
                    L.i("ScreenCaptureActivity", "capture consent timed out");
                    activity.finish();
                }
                return true;
            }
            case 3:
            case 4:
            case 5:
            case 6:
                if (msg.what == 1) {
                    L.i("ScreenRecordService", "start failed, stopSelf " + target.getClass().getSimpleName());
                    ((Service) target).stopSelf();
                }
                return true;
            default:
                return false;
        }
    }
}
