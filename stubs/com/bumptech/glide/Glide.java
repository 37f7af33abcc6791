// Stand-in for Glide (com.bumptech.glide.Glide): image loading into ImageViews, decoded locally
// with BitmapFactory; no network, no disk cache.
package com.bumptech.glide;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class Glide {

    private static final Map<Context, RequestManager> MANAGERS = new WeakHashMap<>();

    private Glide() {
    }

    /** The request manager of this context (one per context). */
    public static synchronized RequestManager with(Context context) {
        RequestManager manager = MANAGERS.get(context);
        if (manager == null) {
            manager = new RequestManager(context);
            MANAGERS.put(context, manager);
        }
        return manager;
    }
}
