/*
 * Adapts Glide to the picture library's ImageEngine interface so that library's image views load
 * through Glide. The single instance sits in InstanceHolder and is created when createGlideEngine
 * first touches that class, which the JVM's class initialization makes thread-safe. Each load
 * method skips the request unless ActivityCompatHelper.assertValidRequest accepts the context,
 * while pausing and resuming act on Glide for the context without that check.
 */
package com.beltenor.mechrevo.android.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

public class GlideEngine implements ImageEngine {

    public static final class InstanceHolder {
        static final GlideEngine instance = new GlideEngine();

        private InstanceHolder() {
        }
    }

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return InstanceHolder.instance;
    }

    @Override
    public void loadGridImage(Context context, String str, ImageView imageView) {
        if (ActivityCompatHelper.assertValidRequest(context)) {
            RequestManager requestManager = Glide.with(context);
            // Grid thumbnails are requested at 200 by 200 pixels and center-cropped to fill the
            // cell.
            requestManager.load(str).override(200, 200).centerCrop().into(imageView);
        }
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String str, int i, int i2) {
        if (ActivityCompatHelper.assertValidRequest(context)) {
            RequestManager requestManager = Glide.with(context);
            // i and i2 are passed to Glide as the target width and height.
            requestManager.load(str).override(i, i2).into(imageView);
        }
    }

    @Override
    public void loadImage(Context context, String str, ImageView imageView) {
        if (ActivityCompatHelper.assertValidRequest(context)) {
            RequestManager requestManager = Glide.with(context);
            // No override, so Glide sizes the image to the ImageView.
            requestManager.load(str).into(imageView);
        }
    }

    @Override
    public void loadAlbumCover(Context context, String str, ImageView imageView) {
        if (ActivityCompatHelper.assertValidRequest(context)) {
            // The net decode size is 180 × 0.5 = 90 pixels per side; the crop runs before the
            // 8-pixel corner rounding, so corners are cut from the square result.
            RequestManager requestManager = Glide.with(context);
            // Album covers are decoded as Bitmap at 180 by 180 pixels scaled by 0.5.
            requestManager.asBitmap().load(str).override(180, 180).sizeMultiplier(0.5f)
                    .transform(new CenterCrop(), new RoundedCorners(8)).into(imageView);
        }
    }

    @Override
    public void pauseRequests(Context context) {
        // Stops in-flight and queued loads for this context until resumeRequests is called.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }
}
