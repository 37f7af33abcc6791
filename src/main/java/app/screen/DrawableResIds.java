/*
 * Holds one integer resource id in a static, non-final field.
 */
package app.screen;

public abstract class DrawableResIds {
	public static int ic_ul_desk = 2131165428;
}
