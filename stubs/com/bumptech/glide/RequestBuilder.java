// Stand-in for Glide's RequestBuilder: one image request (source, size, transformations) that is
// decoded with BitmapFactory on a worker thread and shown in an ImageView. Sources: a file path or
// a content:, file: or android.resource: uri; anything else (e.g. http) fails and loads nothing.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder<T> {

    private static final String TAG = "Glide";
    private static final ExecutorService DECODER = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The latest request of each view, so a late result of an older one is dropped. */
    private static final Map<ImageView, Object> CURRENT = new WeakHashMap<>();

    private final RequestManager manager;
    private String source;
    private int width = -1;
    private int height = -1;
    private float sizeMultiplier = 1f;
    private final List<Transformation<Bitmap>> transformations = new ArrayList<>();

    RequestBuilder(RequestManager manager) {
        this.manager = manager;
    }

    public RequestBuilder<T> load(String path) {
        this.source = path;
        return this;
    }

    /** Decodes at about width x height pixels (the sample size is chosen from it). */
    public RequestBuilder<T> override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Scales the target size by multiplier (0..1]. */
    public RequestBuilder<T> sizeMultiplier(float multiplier) {
        this.sizeMultiplier = multiplier;
        return this;
    }

    public RequestBuilder<T> centerCrop() {
        transformations.clear();
        transformations.add(new CenterCrop());
        return this;
    }

    /** Applies the transformations in order, replacing any set before. */
    @SafeVarargs
    public final RequestBuilder<T> transform(Transformation<Bitmap>... transformations) {
        this.transformations.clear();
        this.transformations.addAll(Arrays.asList(transformations));
        return this;
    }

    /** Clears the view, then loads the image into it. */
    public void into(ImageView view) {
        final Object token = new Object();
        synchronized (CURRENT) {
            CURRENT.put(view, token);
        }
        view.setImageDrawable(null);
        int w = width > 0 ? width : view.getWidth();
        int h = height > 0 ? height : view.getHeight();
        final int outW = Math.round(w * sizeMultiplier);
        final int outH = Math.round(h * sizeMultiplier);
        final String path = source;
        final Context context = manager.context;
        final List<Transformation<Bitmap>> steps = new ArrayList<>(transformations);
        manager.start(() -> DECODER.execute(() -> {
            Bitmap bitmap;
            try {
                bitmap = decode(context, path, outW, outH);
                for (Transformation<Bitmap> step : steps) {
                    bitmap = step.transform(bitmap, outW, outH);
                }
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "load failed: " + path, e);
                return;
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> {
                synchronized (CURRENT) {
                    if (CURRENT.get(view) != token) {
                        return;
                    }
                    CURRENT.remove(view);
                }
                view.setImageBitmap(result);
            });
        }));
    }

    static Bitmap decode(Context context, String path, int outW, int outH) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sample = 1;
        if (outW > 0 && outH > 0) {
            while (options.outWidth / (sample * 2) >= outW && options.outHeight / (sample * 2) >= outH) {
                sample *= 2;
            }
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = open(context, path)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode: " + path);
        }
        return bitmap;
    }

    private static InputStream open(Context context, String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no source");
        }
        String scheme = Uri.parse(path).getScheme();
        if (scheme == null) {
            return new FileInputStream(path);
        }
        if (scheme.equals("content") || scheme.equals("file") || scheme.equals("android.resource")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
            if (in == null) {
                throw new IOException("cannot open: " + path);
            }
            return in;
        }
        throw new IOException("source not loaded (no network): " + path);
    }
}
