/*
 * Non-cancelable dialog that offers two pairing choices, system pairing or in-app pairing, above
 * an animated pairing image. initView binds the views and starts the image's frame animation;
 * callers then attach a click listener to each choice through the two setters.
 */
package com.beltenor.mechrevo.android.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.beltenor.mechrevo.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShowPairDialog extends BaseDialog {

    public static final int $stable = 8;


    @Nullable
    private AppCompatImageView ivPairAmin;
    @Nullable
    private AppCompatTextView tvAPPInnerPair;
    @Nullable
    private AppCompatTextView tvSystemPair;

    public ShowPairDialog(@NotNull Context context) {
        super(context);
    }

    @Override
    public int provideViewId() {
        return R.layout.dialog_show_pair;
    }

    @Override
    public void initView() {
        setCancelable(false);
        ivPairAmin = dialogView.findViewById(R.id.ivPairAmin);
        // The cast requires the image's drawable to be an AnimationDrawable; start() begins
        // playing its frames.
        Drawable drawable = ivPairAmin != null ? ivPairAmin.getDrawable() : null;
        ((AnimationDrawable) drawable).start();
        tvAPPInnerPair = dialogView.findViewById(R.id.tvAPPInnerPair);
        tvSystemPair = dialogView.findViewById(R.id.tvSystemPair);
    }

    public final void setSystemPairClickListener(@NotNull View.OnClickListener listener) {
        // If initView has not yet bound this view, the call does nothing, so register listeners
        // after the view is set up.
        View systemPairView = this.tvSystemPair;
        if (systemPairView != null) {
            systemPairView.setOnClickListener(listener);
        }

    }

    public final void setAPPInnerPairClickListener(@NotNull View.OnClickListener listener) {
        // Same rule as the system-pair setter: the listener is attached only once the view has
        // been bound.
        View innerPairView = this.tvAPPInnerPair;
        if (innerPairView != null) {
            innerPairView.setOnClickListener(listener);
        }

    }
}
