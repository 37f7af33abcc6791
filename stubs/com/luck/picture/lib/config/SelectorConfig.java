// Stand-in for PictureSelector's SelectorConfig: the options of one picker launch, set by the caller
// and read by PictureSelectorSupporterActivity.
package com.luck.picture.lib.config;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.interfaces.OnInjectLayoutResourceListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

public final class SelectorConfig {
    /** 0 all (images and videos), 1 images, 2 videos, 3 audio. */
    public int chooseMode;
    /** 1 single, 2 multiple. */
    public int selectionMode = 2;
    public int maxSelectNum = 9;
    public int maxVideoSelectNum = 1;
    /** With chooseMode 0, images and videos may be picked together. */
    public boolean isWithVideoImage;
    public boolean isGif;
    public boolean isDisplayCamera;
    public boolean isPreviewImage;
    public boolean isPreviewVideo;
    public boolean isPreviewAudio;
    public boolean isOpenClickSound;
    /** Items that cannot be picked any more are dimmed once the maximum is reached. */
    public boolean isMaxSelectEnabledMask;
    public ImageEngine imageEngine;
    public PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
    public boolean isInjectLayoutResource;
    public OnInjectLayoutResourceListener onLayoutResourceListener;
    /** The result goes to a result listener (not used by this stand-in). */
    public boolean isResultListenerBack;
    /** The result goes back as an activity result (extra "extra_result_media"). */
    public boolean isActivityResultBack;
}
