// Stand-in for the Umeng analytics SDK's UMConfigure: records the configuration it is given and
// sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /** What was called, in order, e.g. "preInit appKey channel". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        CALLS.add("setLogEnabled " + enabled);
    }

    public static void preInit(Context context, String appKey, String channel) {
        CALLS.add("preInit " + appKey + " " + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        CALLS.add("init " + appKey + " " + channel + " " + deviceType);
    }
}
