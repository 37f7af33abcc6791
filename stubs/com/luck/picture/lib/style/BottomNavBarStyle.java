// Stand-in for PictureSelector's BottomNavBarStyle: the picker's bottom bar showing the selected count.
package com.luck.picture.lib.style;

public class BottomNavBarStyle {
    public int bottomNarBarBackgroundColor;
    /** Height in pixels. */
    public int bottomNarBarHeight;
    public int bottomSelectNumTextSize;
    public boolean isCompleteCountTips;
}
