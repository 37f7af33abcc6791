// Stand-in for barteksc's PDFView (android-pdf-viewer): a View that shows a PDF document with
// android.graphics.pdf.PdfRenderer, pages one under the other, fitted to the view's width, with
// scrolling and pinch zoom. Load completion (page count) and errors go to the listeners given.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import app.render.listener.LoadCompleteListener;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFView extends View {

    private float maxZoom = 3f;
    private float zoom = 1f;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private File file;
    /** Width / height of each page. */
    private float[] ratios = new float[0];
    private final LruCache<Integer, Bitmap> pages = new LruCache<Integer, Bitmap>(4) {
        @Override
        protected void entryRemoved(boolean evicted, Integer key, Bitmap old, Bitmap now) {
            old.recycle();
        }
    };
    private final OverScroller scroller;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaling;
    private final Rect dst = new Rect();

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollTo(clampX(getScrollX() + (int) dx), clampY(getScrollY() + (int) dy));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                scroller.fling(getScrollX(), getScrollY(), (int) -vx, (int) -vy,
                        0, maxScrollX(), 0, maxScrollY());
                postInvalidateOnAnimation();
                return true;
            }
        });
        scaling = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float f = next / zoom;
                float fx = detector.getFocusX();
                float fy = detector.getFocusY();
                zoom = next;
                scrollTo(clampX((int) ((getScrollX() + fx) * f - fx)), clampY((int) ((getScrollY() + fy) * f - fy)));
                invalidate();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /** Starts configuring the document read from this stream (read on a worker thread). */
    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {
        private final InputStream stream;
        private FitPolicy pageFitPolicy = FitPolicy.WIDTH;
        private LoadCompleteListener onLoad;
        private OnErrorListener onError;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            this.pageFitPolicy = policy;
            return this;
        }

        public Configurator onLoad(LoadCompleteListener listener) {
            this.onLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onError = listener;
            return this;
        }

        /** Copies the stream to a cache file, opens it, then reports on the UI thread. */
        public void load() {
            recycle();
            new Thread(() -> {
                File target = null;
                try {
                    if (stream == null) {
                        throw new IOException("no document stream");
                    }
                    target = File.createTempFile("pdf", ".pdf", getContext().getCacheDir());
                    try (InputStream in = stream; OutputStream out = new FileOutputStream(target)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    ParcelFileDescriptor fd = ParcelFileDescriptor.open(target, ParcelFileDescriptor.MODE_READ_ONLY);
                    PdfRenderer pdf;
                    try {
                        pdf = new PdfRenderer(fd);
                    } catch (IOException | RuntimeException e) {
                        fd.close();
                        throw e;
                    }
                    float[] r = new float[pdf.getPageCount()];
                    for (int i = 0; i < r.length; i++) {
                        try (PdfRenderer.Page page = pdf.openPage(i)) {
                            r[i] = page.getWidth() / (float) Math.max(1, page.getHeight());
                        }
                    }
                    File opened = target;
                    post(() -> {
                        file = opened;
                        descriptor = fd;
                        renderer = pdf;
                        ratios = r;
                        scrollTo(0, 0);
                        invalidate();
                        if (onLoad != null) {
                            onLoad.loadComplete(r.length);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    if (target != null) {
                        target.delete();
                    }
                    post(() -> {
                        if (onError != null) {
                            onError.onError(e);
                        }
                    });
                }
            }, "PDFView-load").start();
        }
    }

    private int pageHeight(int i) {
        return (int) (getWidth() * zoom / ratios[i]);
    }

    private int contentHeight() {
        int h = 0;
        for (int i = 0; i < ratios.length; i++) {
            h += pageHeight(i);
        }
        return h;
    }

    private int maxScrollX() {
        return Math.max(0, (int) (getWidth() * zoom) - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, contentHeight() - getHeight());
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(maxScrollX(), x));
    }

    private int clampY(int y) {
        return Math.max(0, Math.min(maxScrollY(), y));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaling.onTouchEvent(event);
        return gestures.onTouchEvent(event) || handled;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null || getWidth() == 0) {
            return;
        }
        int width = (int) (getWidth() * zoom);
        int top = 0;
        for (int i = 0; i < ratios.length; i++) {
            int h = pageHeight(i);
            if (top + h > getScrollY() && top < getScrollY() + getHeight()) {
                dst.set(0, top, width, top + h);
                canvas.drawBitmap(page(i), null, dst, null);
            }
            top += h;
        }
    }

    /** The page rendered at the view's width (up to twice that when zoomed). */
    private Bitmap page(int i) {
        int w = (int) (getWidth() * Math.min(zoom, 2f));
        Bitmap bitmap = pages.get(i);
        if (bitmap == null || bitmap.getWidth() != w) {
            bitmap = Bitmap.createBitmap(w, Math.max(1, (int) (w / ratios[i])), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            try (PdfRenderer.Page page = renderer.openPage(i)) {
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
            pages.put(i, bitmap);
        }
        return bitmap;
    }

    private void recycle() {
        pages.evictAll();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        try {
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException ignored) {
        }
        descriptor = null;
        if (file != null) {
            file.delete();
            file = null;
        }
        ratios = new float[0];
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }
}
