/*
 * Responds to MediaProjection events for the screen recording service. A change in the captured
 * content's visibility goes to ScreenRecordManager, which pauses or resumes encoding and notifies
 * its callback. When the projection stops, an unexpected stop is reported as STATE_ERROR, and then
 * the service's projection, virtual display and surface are each released and cleared.
 */
package app.screen;

import android.media.projection.MediaProjection;

import com.beltenor.common.L;
import com.beltenor.medialib.ScreenRecordManager$ScreenRecordCallback$StateEnum;
import com.beltenor.medialib.ScreenRecordService;

/**
 * 投屏回调类
 */
public final class MediaProjectionCallback extends MediaProjection.Callback {
    public MediaProjectionCallback(ScreenRecordService service) {
        super();
        this.service = service;
    }

    public final ScreenRecordService service;

    @Override
    public void onCapturedContentVisibilityChanged(boolean isVisible) {
        super.onCapturedContentVisibilityChanged(isVisible);
        L.i("ScreenRecordService", "ScreenRecordService->Callback->onCapturedContentVisibilityChanged-> isVisible:" + (isVisible ? "可见" : "不可见"));
        ScreenRecordManager.getInstance().onAppVisibilityChanged(isVisible);
    }

    @Override
    public void onStop() {
        final ScreenRecordService service = this.service;
        super.onStop();
        L.e("ScreenRecordService", "ScreenRecordService->Callback->onStop-> isExit:" + (ScreenRecordManager.getInstance().isExit ? "投屏结束" : "投屏异常"));
        // ScreenRecordManager.stopRecording sets isExit, so a requested stop is not reported. A
        // stop while isExit is false counts as an error, and it is reported only when a callback
        // is registered.
        if (!ScreenRecordManager.getInstance().isExit && ScreenRecordManager.getInstance().callback != null) {
            ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_ERROR);
        }

        // Each resource is released in its own try block, so a failure on one still lets the next
        // be released. Fields are nulled only after a successful release. Unregistering the
        // callback keeps later projection events from reaching this object.
        try {
            if (service.mediaProjection != null) {
                service.mediaProjection.stop();
                service.mediaProjection.unregisterCallback(this);
                service.mediaProjection = null;
                L.i("ScreenRecordService", "ScreenRecordService->callback  mediaProjection ");
            }
        } catch (Exception e) {
            L.e("ScreenRecordService", "ScreenRecordService->callback  mediaProjection e:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            L.i("ScreenRecordService", "ScreenRecordService->callback  virtualDisplay is null " + (service.virtualDisplay == null));
            if (service.virtualDisplay != null) {
                service.virtualDisplay.release();
                service.virtualDisplay = null;
                L.i("ScreenRecordService", "ScreenRecordService->callback  virtualDisplay");
            }
        } catch (Exception e) {
            L.e("ScreenRecordService", "ScreenRecordService->callback  virtualDisplay e:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            if (service.surface != null) {
                service.surface.release();
                service.surface = null;
                L.i("ScreenRecordService", "ScreenRecordService->callback  surface");
            }
        } catch (Exception e) {
            L.e("ScreenRecordService", "ScreenRecordService->callback  surface e:" + e.getMessage());
            e.printStackTrace();
        }
    }

}
