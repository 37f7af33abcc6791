/*
 * Two static int resource id fields; neither is declared final.
 */
package androidx.activity;

public abstract class ActivityResourceIds {
    public static int report_drawn = 2131231283;
    public static int view_tree_on_back_pressed_dispatcher_owner = 2131231584;
}
