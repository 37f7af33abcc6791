package util;

import com.beltenor.common.L;

/**
 * Log calls of the update classes, through the app's log.
 */
public final class UpdateLog {
    private static final String TAG = "OTA_UPDATE";

    public static void log(String text) {
        L.d(TAG, text);
    }

    public static void logVerbose(String text) {
        L.v(TAG, text);
    }

    public static void logInfo(String text) {
        L.i(TAG, text);
    }

    public static void logError(String text) {
        L.e(TAG, text);
    }
}
