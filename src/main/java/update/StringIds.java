/*
 * Int identifiers for user-facing strings as public static fields. Other classes pass them to
 * Context.getString (cancel, update, check_version_timeout), so each must resolve to a string in
 * the app.
 */
package update;

public abstract class StringIds
{
    public static int cancel = 2131755056;
    public static int cancel_download = 2131755057;
    public static int check_version_error = 2131755061;
    public static int check_version_timeout = 2131755062;
    public static int close = 2131755064;
    public static int current_version = 2131755068;
    public static int download_apk_failed = 2131755072;
    public static int download_apk_failed_retry = 2131755073;
    public static int downloading = 2131755074;
    public static int find_new_version = 2131755082;
    public static int new_version_info_error = 2131755189;
    public static int newest_version = 2131755190;
    public static int retry = 2131755279;
    public static int update = 2131755679;
    public static int update_apk = 2131755680;
}
