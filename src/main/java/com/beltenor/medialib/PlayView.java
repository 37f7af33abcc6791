/*
 * Keeps the view's size current from measure, layout and explicit layout params, and from it works
 * out a surface size that fits inside the view while keeping the video's aspect ratio. The result
 * is written into surfaceLayoutParams, and a MSG_RESET_SURFACE message is posted to the handler,
 * whose callback is given this view. The caller must set videoWidth and videoHeight before a reset
 * can use a real ratio.
 */
package com.beltenor.medialib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beltenor.common.L;

import app.handler.HandlerCallback;
import app.screen.SizeChangedListener;

public class PlayView extends RelativeLayout {
    public int viewWidth = 0, viewHeight = 0;
    /**
     * These start at 1, not 0, so the ratio divisions in resetSurfaceSize cannot divide by zero
     * before a video size is known.
     */
    public int videoWidth = 1;
    public int videoHeight = 1;
    public final RelativeLayout.LayoutParams surfaceLayoutParams = new RelativeLayout.LayoutParams(1, 1);
    public final static int MSG_RESET_SURFACE = 0;
    public final Handler handler = new Handler(new HandlerCallback(1,this));

    public PlayView(Context context) {
        this(context, null);
    }

    public PlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void resetSurfaceSize() {
        // Dropping any queued message first leaves at most one reset pending, and it carries the
        // latest size.
        handler.removeCallbacksAndMessages(null);
        int w, h;
        // A wider video fills the view width, and a taller or square one fills the height; the
        // other side shrinks if it overflows. Example: a 1920 x 800 view and a 1920 x 1080 video
        // give h = 1080, which is too tall, so h = 800 and w = 800 * 1920 / 1080 = 1422.
        if (videoWidth > videoHeight) {
            w = viewWidth;
            h = (int) (w * 1.0f * videoHeight / videoWidth);
            if (h > viewHeight) {
                h = viewHeight;
                w = (int) (h * 1.0f * videoWidth / videoHeight);
            }
        } else {
            h = viewHeight;
            w = (int) (h * 1.0f * videoWidth / videoHeight);
            if (w > viewWidth) {
                w = viewWidth;
                h = (int) (w * 1.0f * videoHeight / videoWidth);
            }
        }
        L.i("PlayView", "-----resetSurfaceSize->" + w + " x " + h);
        surfaceLayoutParams.width = w;
        surfaceLayoutParams.height = h;
        handler.sendEmptyMessage(MSG_RESET_SURFACE);
    }

    public Surface getSurface() {
        return new Surface((SurfaceTexture) null);
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The size is r - l by b - t. An unchanged size skips queuing the reset again.
        if (viewWidth == r - l && viewHeight == b - t) {
            L.d("PlayView", "2-----onLayout->view size:" + viewWidth + " x " + viewHeight);
            return;
        }
        viewWidth = r - l;
        viewHeight = b - t;
        L.i("PlayView", "1-----onLayout->view size:" + viewWidth + " x " + viewHeight);
        resetSurfaceSize();
    }
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This only records the spec sizes and queues no reset, so onLayout later compares against
        // these values.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        L.i("PlayView", "-----onMeasure->" + viewWidth + " x " + viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        try {
            int width = params.width;
            int height = params.height;

            L.i("PlayView", "-----setLayoutParams->" + width + " x " + height);
            // Only explicit pixel sizes are used; MATCH_PARENT or WRAP_CONTENT on either side
            // leaves the stored size and the surface unchanged.
            if (width == RelativeLayout.LayoutParams.MATCH_PARENT
                    || width == RelativeLayout.LayoutParams.WRAP_CONTENT
                    || height == RelativeLayout.LayoutParams.MATCH_PARENT
                    || height == RelativeLayout.LayoutParams.WRAP_CONTENT) {
                return;
            }
            this.viewWidth = width;
            this.viewHeight = height;

            resetSurfaceSize();
        } catch (Exception ignore) {
        }
    }
}
