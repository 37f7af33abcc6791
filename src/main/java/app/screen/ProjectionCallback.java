/*
 * Handles the end of a MediaProjection for a ScreenRecordMP4Service. It first stops the service's
 * recorder, then releases, in order, the projection, the virtual display and the surface the
 * service holds. Each release runs in its own try and nulls the service field afterwards, so one
 * failure does not skip the rest and a repeated stop skips what is already gone.
 */
package app.screen;

import android.media.projection.MediaProjection;

import com.beltenor.common.L;
import com.beltenor.medialib.ScreenRecordMP4Service;

public final class ProjectionCallback extends MediaProjection.Callback {
    /**
     * Not owned here; onStop reads and clears this service's fields directly.
     */
    public final ScreenRecordMP4Service service;

    public ProjectionCallback(ScreenRecordMP4Service service) {
        this.service = service;
    }

    @Override
    public final void onStop() {
        super.onStop();
        ScreenRecordMP4Service recordservice = this.service;
        // The log picks one of two labels by the service's isExiting flag.
        L.e("ScreenRecordMP4Service", "ScreenRecordService->Callback->onStop-> isExit:" + (recordservice.isExiting ? "投屏结束" : "投屏异常"));
        recordservice.stopRecorder();

        try {
            if (recordservice.mediaProjection != null) {
                recordservice.mediaProjection.stop();
                // Unregistering the service's own callback object stops further notifications from
                // the old projection before the reference is dropped.
                recordservice.mediaProjection.unregisterCallback(recordservice.projectionCallback);
                recordservice.mediaProjection = null;
                L.i("ScreenRecordMP4Service", "ScreenRecordService->callback  mediaProjection ");
            }
        } catch (Exception e) {
            L.e("ScreenRecordMP4Service", "ScreenRecordService->callback  mediaProjection e:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            L.i("ScreenRecordMP4Service", "ScreenRecordService->callback  virtualDisplay is null " + (recordservice.virtualDisplay == null));
            if (recordservice.virtualDisplay != null) {
                recordservice.virtualDisplay.release();
                recordservice.virtualDisplay = null;
                L.i("ScreenRecordMP4Service", "ScreenRecordService->callback  virtualDisplay");
            }
        } catch (Exception e) {
            L.e("ScreenRecordMP4Service", "ScreenRecordService->callback  virtualDisplay e:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            if (recordservice.surface != null) {
                recordservice.surface.release();
                recordservice.surface = null;
                L.i("ScreenRecordMP4Service", "ScreenRecordService->callback  surface");
            }
        } catch (Exception e) {
            L.e("ScreenRecordMP4Service", "ScreenRecordService->callback  surface e:" + e.getMessage());
            e.printStackTrace();
        }

    }
}
