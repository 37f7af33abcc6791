// Stand-in for com.google.android.material.snackbar.BaseTransientBottomBar (Material Components, not served on Maven Central):
// shows its view in a parent of the anchor view and takes it away after its duration or on dismiss.
package com.google.android.material.snackbar;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTransientBottomBar<B extends BaseTransientBottomBar<B>> {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup targetParent;
    private final View view;
    private final int duration;
    private final Runnable hide = this::dismiss;

    protected BaseTransientBottomBar(ViewGroup targetParent, View view, int duration) {
        this.targetParent = targetParent;
        this.view = view;
        this.duration = duration;
    }

    public View getView() {
        return view;
    }

    public void show() {
        if (view.getParent() == null) {
            targetParent.addView(view);
        }
        view.removeCallbacks(hide);
        if (duration != LENGTH_INDEFINITE) {
            view.postDelayed(hide, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
        }
    }

    public void dismiss() {
        view.removeCallbacks(hide);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
