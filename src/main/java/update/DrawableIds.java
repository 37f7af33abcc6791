/*
 * Holds int identifiers named after drawables as public static fields. ic_software is set in a
 * static block and the rest by initializers; any class can read or reassign them.
 */
package update;

public abstract class DrawableIds
{
    public static int bg_26_360dp = 2131165309;
    public static int ic_dialog_bg = 2131165414;

    public static int ic_software;
    static
    {
        ic_software = 2131165427;
    }

    public static int ic_version_bg = 2131165429;
    public static int progress_horizontal = 2131165507;
    public static int selector_fff_12_left = 2131165594;
    public static int selector_fff_12_right = 2131165595;
    public static int selector_fff_20 = 2131165596;
    public static int shape_fff_12 = 2131165601;
    public static int shape_fff_bottom_12 = 2131165602;
    public static int shape_red_grden_round_8dp = 2131165605;
}
