/*
 * A popup that fills its parent, offers three option rows from one layout and reports which one
 * the user picks as 1, 2 or 3. The constructor inflates the layout, caches the rows and wires a
 * TuningWindowClickListener to the close icon (index 0) and to each row (1 to 3). setTitle sets
 * the heading and, when that text equals one of three string resources, relabels the rows and, in
 * one case, hides the third. setCurrentTuning highlights a row silently. A row click dismisses the
 * window, highlights that row and passes its number to the listener given to setOnOkListener. show
 * places the window against a given view.
 */
package com.beltenor.mechrevo.android.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class TuningWindow extends PopupWindow {
    public static final int $stable = 8;
    /**
     * Receives 1, 2 or 3 after a row click. Until setOnOkListener is called it stays null, and
     * clicks then only dismiss and highlight.
     */
    @Nullable
    private OnItemListener onOkListener;
    /**
     * Inflated layout. Every view lookup in this class searches it and checks it for null first.
     */
    @Nullable
    private View binding;
    /**
     * Set once in the constructor from a non-null argument. It supplies the highlight drawable and
     * the row labels.
     */
    @Nullable
    private Context context;
    /**
     * This field and the two below cache the option rows. initView sets them, setTitle looks them
     * up again, and the highlight methods swap their backgrounds.
     */
    @Nullable
    private CustomMediumTextView tvHDTuning;
    @Nullable
    private CustomMediumTextView tvLowTuning;
    @Nullable
    private CustomMediumTextView tvMediumTuning;

    /**
     * The chosen row arrives as 1 for HD, 2 for medium and 3 for low, the same numbers
     * setCurrentTuning accepts.
     */
    public interface OnItemListener {
        void onItemListener(int i);
    }

    public TuningWindow(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // The layout is inflated with a null parent. The content view is then the popRootView
        // found inside it, which need not be the inflated root.
        this.binding = LayoutInflater.from(context).inflate(R.layout.popupwindow_tuning, null);
        setContentView(this.binding != null ? this.binding.findViewById(R.id.popRootView) : null);
        // This must run after binding is assigned, because initView looks up every control in it.
        initView();
        setWidth(-1);
        setHeight(-1);
        setOutsideTouchable(true);
        setFocusable(true);
        // translucent black scrim
        setBackgroundDrawable(new ColorDrawable(1291845632));
        // With clipping off, the popup is not confined to the screen bounds when shown.
        setClippingEnabled(false);
    }

    // Default-argument constructor: no attribute set was given.
    public TuningWindow(Context context) {
        this(context, null);
    }

    /**
     * Caches the three rows and attaches listeners with index 0 for close and 1 to 3 for the rows.
     * Every lookup is null-checked, so a layout without one of these views leaves that control
     * unwired rather than throwing.
     */
    private final void initView() {
        View hdBinding = this.binding;
        this.tvHDTuning = hdBinding != null ? (CustomMediumTextView) hdBinding.findViewById(R.id.tvHDTuning) : null;
        View mediumBinding = this.binding;
        this.tvMediumTuning = mediumBinding != null ? (CustomMediumTextView) mediumBinding.findViewById(R.id.tvMediumTuning) : null;
        View lowBinding = this.binding;
        this.tvLowTuning = lowBinding != null ? (CustomMediumTextView) lowBinding.findViewById(R.id.tvLowTuning) : null;
        View closeBinding = this.binding;
        if (closeBinding != null) {
            // The cast requires ivClose, when present, to be an AppCompatImageView or a subclass.
            // Otherwise it throws ClassCastException.
            View closeView = (AppCompatImageView) closeBinding.findViewById(R.id.ivClose);
            if (closeView != null) {
                closeView.setOnClickListener(new TuningWindowClickListener(this, 0));
            }
        }
        View hdView = this.tvHDTuning;
        if (hdView != null) {
            hdView.setOnClickListener(new TuningWindowClickListener(this, 1));
        }
        View mediumView = this.tvMediumTuning;
        if (mediumView != null) {
            mediumView.setOnClickListener(new TuningWindowClickListener(this, 2));
        }
        View lowView = this.tvLowTuning;
        if (lowView != null) {
            lowView.setOnClickListener(new TuningWindowClickListener(this, 3));
        }
    }

    /**
     * Index 0 handler. It only dismisses, with no highlight change and no listener call.
     */
    public static final void onCloseClick(TuningWindow tuningWindow, View view) {
        Intrinsics.checkNotNullParameter(tuningWindow, "this$0");
        tuningWindow.dismiss();
    }

    /**
     * Index 1 handler. It dismisses, gives only the HD row the bg_btn_default background, clears
     * the other two, then reports 1. Example: tapping HD after medium was highlighted leaves
     * medium with no background.
     */
    public static final void onHdTuningClick(TuningWindow tuningWindow, View view) {
        Intrinsics.checkNotNullParameter(tuningWindow, "this$0");
        // Dismissal is requested first, so the highlight change and the callback both happen after
        // the window has been asked to close. The new highlight shows the next time it is shown.
        tuningWindow.dismiss();
        View hdView = tuningWindow.tvHDTuning;
        if (hdView != null) {
            Context context = tuningWindow.context;
            hdView.setBackground(context != null ? context.getDrawable(R.drawable.bg_btn_default) : null);
        }
        View mediumView = tuningWindow.tvMediumTuning;
        if (mediumView != null) {
            mediumView.setBackground((Drawable) null);
        }
        View lowView = tuningWindow.tvLowTuning;
        if (lowView != null) {
            lowView.setBackground((Drawable) null);
        }
        // When no listener is set, the choice is kept only as the row highlight.
        OnItemListener onItemListener = tuningWindow.onOkListener;
        if (onItemListener != null) {
            onItemListener.onItemListener(1);
        }
    }

    /**
     * Index 2 handler. It follows the same order as the HD handler, highlighting medium and
     * reporting 2.
     */
    public static final void onMediumTuningClick(TuningWindow tuningWindow, View view) {
        Intrinsics.checkNotNullParameter(tuningWindow, "this$0");
        tuningWindow.dismiss();
        View hdView = tuningWindow.tvHDTuning;
        if (hdView != null) {
            hdView.setBackground((Drawable) null);
        }
        View mediumView = tuningWindow.tvMediumTuning;
        if (mediumView != null) {
            Context context = tuningWindow.context;
            mediumView.setBackground(context != null ? context.getDrawable(R.drawable.bg_btn_default) : null);
        }
        View lowView = tuningWindow.tvLowTuning;
        if (lowView != null) {
            lowView.setBackground((Drawable) null);
        }
        OnItemListener onItemListener = tuningWindow.onOkListener;
        if (onItemListener != null) {
            onItemListener.onItemListener(2);
        }
    }

    /**
     * Default branch of the listener switch, reached with index 3. It highlights low and reports
     * 3.
     */
    public static final void onLowTuningClick(TuningWindow tuningWindow, View view) {
        Intrinsics.checkNotNullParameter(tuningWindow, "this$0");
        tuningWindow.dismiss();
        View hdView = tuningWindow.tvHDTuning;
        if (hdView != null) {
            hdView.setBackground((Drawable) null);
        }
        View mediumView = tuningWindow.tvMediumTuning;
        if (mediumView != null) {
            mediumView.setBackground((Drawable) null);
        }
        View lowView = tuningWindow.tvLowTuning;
        if (lowView != null) {
            Context context = tuningWindow.context;
            lowView.setBackground(context != null ? context.getDrawable(R.drawable.bg_btn_default) : null);
        }
        OnItemListener onItemListener = tuningWindow.onOkListener;
        if (onItemListener != null) {
            onItemListener.onItemListener(3);
        }
    }

    /**
     * Returns the inflated layout, or the view last passed to setBinding.
     */
    @Nullable
    public final View getBinding() {
        return this.binding;
    }

    /**
     * This replaces the lookup root only. The content view and click listeners set in the
     * constructor stay on the original layout, while setTitle re-reads the rows from the new one.
     */
    public final void setBinding(@Nullable View view) {
        this.binding = view;
    }

    /**
     * Highlights one row without dismissing or notifying the listener. Only 1, 2 and 3 are
     * handled.
     */
    public final void setCurrentTuning(int currentTuning) {
        if (currentTuning != 1) {
            if (currentTuning != 2) {
                if (currentTuning == 3) {
                    View hdView = this.tvHDTuning;
                    if (hdView != null) {
                        hdView.setBackground((Drawable) null);
                    }
                    View mediumView = this.tvMediumTuning;
                    if (mediumView != null) {
                        mediumView.setBackground((Drawable) null);
                    }
                    View lowView = this.tvLowTuning;
                    if (lowView != null) {
                        Context context = this.context;
                        lowView.setBackground(context != null ? context.getDrawable(R.drawable.bg_btn_default) : null);
                        return;
                    }
                    return;
                }
                // Any value other than 1, 2 or 3 returns here with every background unchanged.
                return;
            }
            View hdView = this.tvHDTuning;
            if (hdView != null) {
                hdView.setBackground((Drawable) null);
            }
            View mediumView = this.tvMediumTuning;
            if (mediumView != null) {
                Context context = this.context;
                mediumView.setBackground(context != null ? context.getDrawable(R.drawable.bg_btn_default) : null);
            }
            View lowView = this.tvLowTuning;
            if (lowView != null) {
                lowView.setBackground((Drawable) null);
            }
        } else {
            View hdView = this.tvHDTuning;
            if (hdView != null) {
                Context context = this.context;
                hdView.setBackground(context != null ? context.getDrawable(R.drawable.bg_btn_default) : null);
            }
            View mediumView = this.tvMediumTuning;
            if (mediumView != null) {
                mediumView.setBackground((Drawable) null);
            }
            View lowView = this.tvLowTuning;
            if (lowView != null) {
                lowView.setBackground((Drawable) null);
            }
        }
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }

    /**
     * Replaces any earlier listener. A null argument makes the Kotlin intrinsic throw.
     */
    public final void setOnOkListener(@NotNull OnItemListener onItemListener) {
        Intrinsics.checkNotNullParameter(onItemListener, "onOkListener");
        this.onOkListener = onItemListener;
    }

    /**
     * Besides setting the heading, the text selects a mode. When it exactly equals one of three
     * string resources the rows are relabelled, and any other text only sets the heading.
     */
    public final void setTitle(@NotNull String deviceName) {
        Intrinsics.checkNotNullParameter(deviceName, "deviceName");
        View titleBinding = this.binding;
        // Shared holder for the last row's label. If context were null it would stay null and
        // clear that row's text.
        String text = null;
        CustomMediumTextView deviceNameView = titleBinding != null ? (CustomMediumTextView) titleBinding.findViewById(R.id.tvDeviceName) : null;
        TextView titleView = deviceNameView;
        if (titleView != null) {
            titleView.setText(deviceName);
        }
        // The rows are looked up again here, so a layout given to setBinding is the one that gets
        // relabelled.
        View hdBinding = this.binding;
        this.tvHDTuning = hdBinding != null ? (CustomMediumTextView) hdBinding.findViewById(R.id.tvHDTuning) : null;
        View mediumBinding = this.binding;
        this.tvMediumTuning = mediumBinding != null ? (CustomMediumTextView) mediumBinding.findViewById(R.id.tvMediumTuning) : null;
        View lowBinding = this.binding;
        this.tvLowTuning = lowBinding != null ? (CustomMediumTextView) lowBinding.findViewById(R.id.tvLowTuning) : null;
        Context tuningContext = this.context;
        // Tuning mode shows all three rows, labelled from txt_hd_tuning, txt_medium_tuning and
        // txt_low_tuning.
        if (Intrinsics.areEqual(deviceName, tuningContext != null ? tuningContext.getString(R.string.txt_please_check_tuning) : null)) {
            View lowView = this.tvLowTuning;
            if (lowView != null) {
                lowView.setVisibility(View.VISIBLE);
            }
            TextView hdText = this.tvHDTuning;
            if (hdText != null) {
                Context textContext = this.context;
                hdText.setText(textContext != null ? textContext.getString(R.string.txt_hd_tuning) : null);
            }
            TextView mediumText = this.tvMediumTuning;
            if (mediumText != null) {
                Context textContext = this.context;
                mediumText.setText(textContext != null ? textContext.getString(R.string.txt_medium_tuning) : null);
            }
            TextView lowText = this.tvLowTuning;
            if (lowText != null) {
                Context textContext = this.context;
                if (textContext != null) {
                    text = textContext.getString(R.string.txt_low_tuning);
                }
                lowText.setText(text);
                return;
            }
            return;
        }
        Context rateContext = this.context;
        // Rate mode shows all three rows, labelled from txt_rate30, txt_rate60 and txt_rate120.
        if (Intrinsics.areEqual(deviceName, rateContext != null ? rateContext.getString(R.string.txt_please_check_rate) : null)) {
            View lowView = this.tvLowTuning;
            if (lowView != null) {
                lowView.setVisibility(View.VISIBLE);
            }
            TextView hdText = this.tvHDTuning;
            if (hdText != null) {
                Context textContext = this.context;
                hdText.setText(textContext != null ? textContext.getString(R.string.txt_rate30) : null);
            }
            TextView mediumText = this.tvMediumTuning;
            if (mediumText != null) {
                Context textContext = this.context;
                mediumText.setText(textContext != null ? textContext.getString(R.string.txt_rate60) : null);
            }
            TextView lowText = this.tvLowTuning;
            if (lowText != null) {
                Context textContext = this.context;
                if (textContext != null) {
                    text = textContext.getString(R.string.txt_rate120);
                }
                lowText.setText(text);
                return;
            }
            return;
        }
        Context codeContext = this.context;
        // Code mode offers two options, so the third row is hidden with GONE. The two branches
        // above set it VISIBLE again when the same window is retitled.
        if (Intrinsics.areEqual(deviceName, codeContext != null ? codeContext.getString(R.string.txt_check_projection_code) : null)) {
            View lowView = this.tvLowTuning;
            if (lowView != null) {
                lowView.setVisibility(View.GONE);
            }
            TextView hdText = this.tvHDTuning;
            if (hdText != null) {
                Context textContext = this.context;
                hdText.setText(textContext != null ? textContext.getString(R.string.txt_h264) : null);
            }
            TextView mediumText = this.tvMediumTuning;
            if (mediumText != null) {
                Context textContext = this.context;
                if (textContext != null) {
                    text = textContext.getString(R.string.txt_h265);
                }
                mediumText.setText(text);
            }
        }
    }

    /**
     * Shows the window against the given view with gravity value 80 and zero offsets, then calls
     * update() to apply the window's current settings while it is showing.
     */
    public final void show(@NotNull View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        showAtLocation(view, 80, 0, 0);
        update();
    }
}
