// Stand-in for PictureSelector's DoubleUtils: guards against opening the picker twice on a double tap.
package com.luck.picture.lib.utils;

import android.os.SystemClock;

public final class DoubleUtils {

    private static final long TIME = 600;
    private static long lastClickTime;

    private DoubleUtils() {
    }

    /** True when called again within 600 ms of the previous call. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
