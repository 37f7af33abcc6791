// Stand-in for PictureSelector's OnInjectLayoutResourceListener: the app's own layout for a part of
// the picker (resourceSource), or 0 for the default.
package com.luck.picture.lib.interfaces;

import android.content.Context;

public interface OnInjectLayoutResourceListener {
    int getLayoutResourceId(Context context, int resourceSource);
}
