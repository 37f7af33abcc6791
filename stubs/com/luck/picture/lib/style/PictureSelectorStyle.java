// Stand-in for PictureSelector's PictureSelectorStyle: the look of the picker.
package com.luck.picture.lib.style;

public class PictureSelectorStyle {
    public BottomNavBarStyle bottomBarStyle = new BottomNavBarStyle();
    public TitleBarStyle titleBarStyle = new TitleBarStyle();
    public SelectMainStyle selectMainStyle = new SelectMainStyle();
    private final PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();

    public PictureWindowAnimationStyle getWindowAnimationStyle() {
        return windowAnimationStyle;
    }
}
