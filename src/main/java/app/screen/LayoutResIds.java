/*
 * Holds two integer resource ids as static, non-final, reassignable fields.
 */
package app.screen;

public abstract class LayoutResIds {
    public static int activity_screencapture = 2131427366;
    public static int float_image = 2131427400;
}
