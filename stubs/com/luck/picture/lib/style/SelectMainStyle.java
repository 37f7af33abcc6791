// Stand-in for PictureSelector's SelectMainStyle: the picker's grid of items.
package com.luck.picture.lib.style;

public class SelectMainStyle {
    public int mainListBackgroundColor;
    /** Size in pixels of the selection mark of an item. */
    public int selectNumberSize;
    public int selectTextSize;
    public int selectTextColor;
    public boolean isSelectNumberStyle;
}
