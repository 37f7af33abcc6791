package com.beltenor.mechrevo.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import b3.e_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import k3.g_2;
import k3.l_2;
import k3.v_2;

import w5.a_2;

/**
 * One shared instance. The holder class is initialised on the first createGlideEngine call, so the
 * instance is created lazily and only once.
 */
public class GlideEngine implements a_2 {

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
        // When this check on the context returns false, nothing is loaded and the ImageView keeps
        // whatever it showed before.
        if (t5.a_2.d(context)) {
            RequestManager requestManager = Glide.with(context);
            // Grid thumbnails are requested at a fixed 200 by 200 pixels, whatever the view's
            // size.
            q3.a_2 options = (RequestBuilder) new RequestBuilder(requestManager.a, requestManager, Drawable.class, requestManager.b).load(str).override(200, 200);
            k3.k_2 preset = l_2.a;
            ((RequestBuilder) options.p(new g_2())).into(imageView);
        }
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String str, int i, int i2) {
        if (t5.a_2.d(context)) {
            RequestManager requestManager = Glide.with(context);
            ((RequestBuilder) new RequestBuilder(requestManager.a, requestManager, Drawable.class, requestManager.b).load(str).override(i, i2)).into(imageView);
        }
    }

    @Override
    public void loadImage(Context context, String str, ImageView imageView) {
        if (t5.a_2.d(context)) {
            RequestManager requestManager = Glide.with(context);
            new RequestBuilder(requestManager.a, requestManager, Drawable.class, requestManager.b).load(str).into(imageView);
        }
    }

    @Override
    public void loadAlbumCover(Context context, String str, ImageView imageView) {
        if (t5.a_2.d(context)) {
            RequestManager requestManager = Glide.with(context);
            // Album covers are decoded as Bitmap at a fixed 180 by 180 pixels.
            q3.a_2 options = (RequestBuilder) ((RequestBuilder) new RequestBuilder(requestManager.a, requestManager, Bitmap.class, requestManager.b).s(RequestManager.k).load(str).override(180, 180)).l();
            b3.k_2[] transformations = {new g_2(), new v_2()};
            ((RequestBuilder) options.n(new e_2(transformations), true)).into(imageView);
        }
    }

    /**
     * Unlike the loaders, pause and resume run without the context check.
     */
    @Override
    public void pauseRequests(Context context) {
        Glide.with(context).j();
    }

    @Override
    public void resumeRequests(Context context) {
        RequestManager requestManager = Glide.with(context);
        // The RequestManager itself is held as the lock while its field d is called.
        synchronized (requestManager) {
            requestManager.d.d();
        }
    }
}
