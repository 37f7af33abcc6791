/*
 * Holds the app's fixed storage-style keys, web addresses, request codes and broadcast strings as
 * constants, along with four mutable static values: IS_FOREGROUND, isConnected, isOpenControl and
 * PUSH_LOGS_TIME. It follows the Kotlin object pattern. A private constructor allows only
 * INSTANCE, and INSTANCE's getter and setter pairs read and write the static fields. The mutable
 * values are shared by the whole process, and none of the methods synchronize.
 */
package com.beltenor.mechrevo.android;

import org.jetbrains.annotations.NotNull;

public final class Constants {

    /**
     * Static final String constants are inlined into Java callers at compile time, so changing a
     * value requires recompiling those callers.
     */
    @NotNull
    public static final java.lang.String DATA_BURIAL_POINT = "data_burial_point";

    @NotNull
    public static final java.lang.String KILL_APP_UNL1013 = "kill_app_unl1013";

    @NotNull
    public static final java.lang.String SAVE_MEMBER_INFO = "save_member_info";

    /**
     * From here through ICPLINK the values are absolute https addresses, not keys.
     */
    @NotNull
    public static final java.lang.String MEMBER_AGREEMENT = "https://service.example/omnienjoy/pages/OMNIEnjoyMembershipAgreement.pdf";

    @NotNull
    public static final java.lang.String PRIVACY_STATEMENT_URL = "https://service.example/acme/Privacy.html";

    @NotNull
    public static final java.lang.String LICENSE_AGREEMENT_URL = "https://service.example/acme/EULA.html";

    @NotNull
    public static final java.lang.String FEEDBACK = "https://service.example/acme/feedback.html";

    @NotNull
    public static final java.lang.String HELP_CENTER = "https://service.example/acme/helpcenter.html";

    @NotNull
    public static final java.lang.String LICENSE = "https://service.example/omnienjoy/pages/open_source_infos_android.html";

    @NotNull
    public static final java.lang.String SCAN_COMPARISON = "https://service.example/acme/app.html";

    /**
     * Holds the same string as SCAN_COMPARISON, so both names lead to one page.
     */
    @NotNull
    public static final java.lang.String SCAN_COMPARISON2 = "https://service.example/acme/app.html";

    @NotNull
    public static final java.lang.String ICPLINK = "https://beian.miit.gov.cn/";

    @NotNull
    public static final java.lang.String AUTO_OPEN_CLIPBOARD = "auto_open_clipboard";

    @NotNull
    public static final java.lang.String SAVE_SMART_CLIPBOARD = "save_smart_clipboard";

    @NotNull
    public static final java.lang.String SAVE_SCREEN_ALIVE = "save_screen_alive";

    @NotNull
    public static final java.lang.String SAVE_NOTIFICATION_SHOW = "save_notification_show";

    @NotNull
    public static final java.lang.String SAVE_SPLASH_AD_INFO = "save_splash_ad_info";

    @NotNull
    public static final java.lang.String SAVE_NATIVE_AD_INFO = "save_native_ad_info";

    @NotNull
    public static final java.lang.String SAVE_LENOVO_USER_INFO = "save_lenovo_user_info";

    @NotNull
    public static final java.lang.String SAVE_LENOVO_USER_TOKEN = "lenovoUserToken";

    @NotNull
    public static final java.lang.String SAVE_VERSION_TIME = "save_versionShowTime";

    @NotNull
    public static final java.lang.String SAVE_SCREEN_RECODE_MAC_LIST = "save_screen_recode_mac_list";

    @NotNull
    public static final java.lang.String RECEIVE = "receive";

    @NotNull
    public static final java.lang.String isShowAgreement = "is_show_agreement";

    @NotNull
    public static final java.lang.String DEVICE_CONNECTED = "device_connected";

    @NotNull
    public static final java.lang.String MAIN_START = "main_start";

    /**
     * The request codes from REQUEST_CODE through REQUEST_POWER have distinct values, so comparing
     * a returned code against them matches at most one.
     */
    public static final int REQUEST_CODE = 123;

    public static final int REQUEST_WRITE_EXTERNAL = 122;

    public static final int REQUEST_NOTIFICATION_EXTERNAL = 124;

    public static final int REQUEST_THEME = 125;

    /**
     * SEND_PICTURE and SEND_FILE are the small values 1 and 2; neither equals any request code
     * here.
     */
    public static final int SEND_PICTURE = 1;

    public static final int SEND_FILE = 2;

    /**
     * 1234 is distinct from every other int constant in this class.
     */
    public static final int WIFI_STATE = 1234;

    public static final int OPEN_BT = 100;

    public static final int REQUEST_PERMISSION_SET = 104;

    public static final int REQUEST_OVERLAY_PERMISSION = 1002;

    public static final int REQUEST_MANAGE_ALL_FILES_PERMISSION = 1003;

    public static final int REQUEST_BT_PAIR = 1004;

    public static final int REQUEST_CODE_SCAN = 1005;

    public static final int REQUEST_POWER = 1007;

    /**
     * These flags start false; Kotlin reads and writes them directly, Java through the INSTANCE accessors below.
     * They live in static fields for the whole process, not per instance.
     */
    public static boolean IS_FOREGROUND = false;

    /**
     * The field and the isConnected() accessor share a name, which Java allows because fields and
     * methods have separate namespaces.
     */
    public static boolean isConnected = false;

    public static boolean isOpenControl = false;

    /**
     * BROADCAST_FOREGROUND and BROADCAST_CONNECT_CODE start with the application id, while
     * BROADCAST_STATE and BROADCAST_CONNECT_CODE_RESULT are short unprefixed strings.
     */
    @NotNull
    public static final java.lang.String BROADCAST_FOREGROUND = "com.beltenor.mechrevo.android.foreground";

    @NotNull
    public static final java.lang.String BROADCAST_STATE = "isForeground";

    @NotNull
    public static final java.lang.String BROADCAST_CONNECT_CODE = "com.beltenor.mechrevo.android.connectCode";

    @NotNull
    public static final java.lang.String BROADCAST_CONNECT_CODE_RESULT = "connect_code";

    @NotNull
    public static final java.lang.String lenovoAppId = "YOUR_LENOVO_APP_ID";

    @NotNull
    public static final java.lang.String spName = "OMUIEnjoy";

    @NotNull
    public static final java.lang.String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    @NotNull
    public static final java.lang.String SCAN_PEER = "https://service.example";

    /**
     * Starts at 0L and is written only through setPUSH_LOGS_TIME or direct assignment, since
     * nothing else here changes it.
     */
    public static long PUSH_LOGS_TIME = 0L;

    @NotNull
    public static final java.lang.String SCAN_LOGIN_WEB = "https://api.example";

    /**
     * Created once during class initialization; because the constructor is private, this is the
     * only instance the class itself makes.
     */
    @NotNull
    public static final Constants INSTANCE = new Constants();

    private Constants() {
        super();
    }

    /**
     * Although these are instance methods on INSTANCE, they read and write static fields, so every
     * caller sees one shared value.
     */
    public final boolean getIS_FOREGROUND() {
        return IS_FOREGROUND;
    }

    public final void setIS_FOREGROUND(boolean isForeground) {
        IS_FOREGROUND = isForeground;
    }

    public final boolean isConnected() {
        return isConnected;
    }

    public final void setConnected(boolean isConnected) {
        // The parameter shadows the static field, so the Constants prefix is required; without it
        // the assignment would set the parameter to itself and leave the flag unchanged.
        Constants.isConnected = isConnected;
    }

    public final long getPUSH_LOGS_TIME() {
        return PUSH_LOGS_TIME;
    }

    public final void setPUSH_LOGS_TIME(long pushLogsTime) {
        // The parameter name differs from the field, so no qualification is needed here.
        PUSH_LOGS_TIME = pushLogsTime;
    }

    public final boolean isOpenControl() {
        return isOpenControl;
    }

    public final void setOpenControl(boolean isOpenControl) {
        // Qualified for the same shadowing reason as setConnected; an unqualified assignment would
        // leave isOpenControl unchanged.
        Constants.isOpenControl = isOpenControl;
    }
}
