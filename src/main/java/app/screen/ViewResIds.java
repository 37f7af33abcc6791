/*
 * Holds two integer resource ids as static, non-final, reassignable fields.
 */
package app.screen;

public abstract class ViewResIds {
    public static int img_dot = 2131231008;
    public static int layout_main = 2131231082;
}
