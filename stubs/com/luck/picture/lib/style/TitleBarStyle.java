// Stand-in for PictureSelector's TitleBarStyle: the picker's top bar with its cancel and complete buttons.
package com.luck.picture.lib.style;

public class TitleBarStyle {
    public int titleBackgroundColor;
    public boolean isHideCancelButton;
    public int titleTextColor;
    public int titleTextSize;
    /** Text of the complete button. */
    public String completeText;
    public int completeTextSize;
    public int completeTextColor;
}
