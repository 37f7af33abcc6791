package com.beltenor.common;

import android.content.res.Configuration;

public class CheckUtils {
    /**
     * A large or extra-large screen layout counts as a tablet.
     */
    public static boolean isTablet() {
        return (AppConfigure.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
