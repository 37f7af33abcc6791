/*
 * Int identifiers named after the buttons, texts, progress bar and divider of the update dialogs,
 * kept as public static fields.
 */
package update;

public abstract class ViewIds
{
    public static int cancelButton = 2131230851;
    public static int cardBbgIcon = 2131230855;
    public static int confirmButton = 2131230880;
    public static int fg_version = 2131230953;
    public static int layout_btn = 2131231081;
    public static int progressBar = 2131231259;
    public static int txt_down_progress = 2131231563;
    public static int txt_version_code = 2131231565;
    public static int txt_version_code_new = 2131231566;
    public static int txt_version_des = 2131231567;
    public static int vLine = 2131231574;
}
