// Stand-in for PictureSelector's PictureWindowAnimationStyle: the picker's opening animation (0: none).
package com.luck.picture.lib.style;

public class PictureWindowAnimationStyle {
    public int activityEnterAnimation;
}
