// Stand-in for Glide's RequestManager: starts the requests of one context; pausing holds new
// loads until resumeRequests.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {

    final Context context;
    private boolean paused;
    private final List<Runnable> pending = new ArrayList<>();

    RequestManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** A request that shows the image as a Drawable. */
    public RequestBuilder<Drawable> load(String path) {
        return new RequestBuilder<Drawable>(this).load(path);
    }

    /** A request that decodes the image as a Bitmap. */
    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(this);
    }

    public synchronized void pauseRequests() {
        paused = true;
    }

    public void resumeRequests() {
        List<Runnable> run;
        synchronized (this) {
            paused = false;
            run = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : run) {
            r.run();
        }
    }

    /** Runs the request now, or keeps it until resumeRequests while paused. */
    void start(Runnable request) {
        synchronized (this) {
            if (paused) {
                pending.add(request);
                return;
            }
        }
        request.run();
    }
}
