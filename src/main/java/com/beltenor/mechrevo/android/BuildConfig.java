package com.beltenor.mechrevo.android;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.beltenor.mechrevo.android";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "omnienjoy_public";
    public static final int VERSION_CODE = 33;
    public static final String VERSION_NAME = "1.0.9";
    public static final String DeviceModel = "Acme";
    public static final String channel = "public";
    public static final String APPKEY = "";
    public static final String CHANNEL = channel;
    public static final boolean isSink = true;
}
