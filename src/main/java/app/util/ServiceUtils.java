package app.util;

import android.content.Context;

/**
 * Whether a live capture session holds the capture service: ScreenCaptureActivity sets it when it
 * starts one, and ScreenRecordManager.stopRecording clears it.
 */
public final class ServiceUtils {
    public static volatile boolean serviceRunning = false;

    public static void setServiceRunning(Context context, boolean running) {
        serviceRunning = running;
    }
}
