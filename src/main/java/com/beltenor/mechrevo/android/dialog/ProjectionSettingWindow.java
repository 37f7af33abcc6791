/*
 * Full-width bottom popup that offers one setting through up to four option rows (rate, HD, medium
 * and low) and reports the chosen row as an int code to one listener: -1 for rate, 1 for HD, 2 for
 * medium and 3 for low. The constructor inflates popupwindow_projection_setting and then calls
 * initView, which caches the row, label and check views in fields and wires the row clicks.
 * setTitle writes the heading and then relabels and shows or hides the same rows for one of three
 * modes, chosen by which localized title string is passed: image quality, frame rate (limited by
 * the display's highest refresh rate) or projection code. setCurrentTuning moves the check icon to
 * the current choice, while each row click dismisses the window before notifying the listener.
 */
package com.beltenor.mechrevo.android.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.beltenor.common.AndroidUtil;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView;

import java.util.Objects;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectionSettingWindow extends PopupWindow {
    public static final int $stable = 8;
    /**
     * Root of the inflated layout; every view lookup goes through it, and each lookup yields null
     * when it is null, which is why every later step null-checks its view.
     */
    @Nullable
    private View binding;
    /**
     * Kept from the constructor to load strings; setTitle compares the title against strings
     * loaded through it, and the frame-rate mode also passes it to AndroidUtil.
     */
    @Nullable
    private Context context;
    @Nullable
    private AppCompatImageView ivRateTuningCheck;
    /**
     * Receives the row codes; while unset, row clicks only dismiss the window.
     */
    @Nullable
    private OnItemListener onOkListener;
    @Nullable
    private RelativeLayout rlHd;
    @Nullable
    private RelativeLayout rlLow;
    @Nullable
    private RelativeLayout rlMedium;
    /**
     * Row reported as -1; setTitle hides it in all three modes.
     */
    @Nullable
    private RelativeLayout rlRate;
    @Nullable
    private CustomMediumTextView tvHDTuning;
    @Nullable
    private AppCompatImageView tvHDTuningCheck;
    @Nullable
    private CustomMediumTextView tvHDTuningDesc;
    @Nullable
    private CustomMediumTextView tvLowTuning;
    @Nullable
    private AppCompatImageView tvLowTuningCheck;
    @Nullable
    private CustomMediumTextView tvLowTuningDesc;
    @Nullable
    private CustomMediumTextView tvMediumTuning;
    @Nullable
    private AppCompatImageView tvMediumTuningCheck;
    @Nullable
    private CustomMediumTextView tvMediumTuningDesc;
    /**
     * Extra caption on the medium row, shown only in the projection-code mode and hidden in the
     * other two.
     */
    @Nullable
    private CustomMediumTextView tvMediumTuningSmall;
    @Nullable
    private CustomMediumTextView tvRateTuning;

    /**
     * Callback for a row choice; tuning is -1, 1, 2 or 3 as sent by the row click handlers below,
     * with the same 1 to 3 values that setCurrentTuning accepts.
     */
    public interface OnItemListener {
        void onItemListener(int tuning);
    }

    /**
     * attributeSet is replaced by null.
     */
    public ProjectionSettingWindow(Context context) {
        // Delegates to the two-argument constructor, which does all inflation and window setup.
        this(context, null);
    }

    /**
     * Runs once from the constructor, after binding is set. It stores every row, label and check
     * view in fields so later methods need not look them up again, then attaches the click
     * handlers. Because each field may be null, a view missing from the layout only makes the
     * matching step do nothing.
     */
    private final void initView() {
        AppCompatImageView closeButton;
        View lowRoot = this.binding;
        this.rlLow = lowRoot != null ? (RelativeLayout) lowRoot.findViewById(R.id.rlLow) : null;
        View mediumRoot = this.binding;
        this.rlMedium = mediumRoot != null ? (RelativeLayout) mediumRoot.findViewById(R.id.rlMedium) : null;
        View hdRoot = this.binding;
        this.rlHd = hdRoot != null ? (RelativeLayout) hdRoot.findViewById(R.id.rlHd) : null;
        View hdTuningRoot = this.binding;
        this.tvHDTuning = hdTuningRoot != null ? (CustomMediumTextView) hdTuningRoot.findViewById(R.id.tvHDTuning) : null;
        View hdDescRoot = this.binding;
        this.tvHDTuningDesc = hdDescRoot != null ? (CustomMediumTextView) hdDescRoot.findViewById(R.id.tvHDTuningDesc) : null;
        View hdCheckRoot = this.binding;
        this.tvHDTuningCheck = hdCheckRoot != null ? (AppCompatImageView) hdCheckRoot.findViewById(R.id.tvHDTuningCheck) : null;
        View mediumTuningRoot = this.binding;
        this.tvMediumTuning = mediumTuningRoot != null ? (CustomMediumTextView) mediumTuningRoot.findViewById(R.id.tvMediumTuning) : null;
        View mediumSmallRoot = this.binding;
        this.tvMediumTuningSmall = mediumSmallRoot != null ? (CustomMediumTextView) mediumSmallRoot.findViewById(R.id.tvMediumTuningSmall) : null;
        View mediumDescRoot = this.binding;
        this.tvMediumTuningDesc = mediumDescRoot != null ? (CustomMediumTextView) mediumDescRoot.findViewById(R.id.tvMediumTuningDesc) : null;
        View mediumCheckRoot = this.binding;
        this.tvMediumTuningCheck = mediumCheckRoot != null ? (AppCompatImageView) mediumCheckRoot.findViewById(R.id.tvMediumTuningCheck) : null;
        View lowTuningRoot = this.binding;
        this.tvLowTuning = lowTuningRoot != null ? (CustomMediumTextView) lowTuningRoot.findViewById(R.id.tvLowTuning) : null;
        View lowDescRoot = this.binding;
        this.tvLowTuningDesc = lowDescRoot != null ? (CustomMediumTextView) lowDescRoot.findViewById(R.id.tvLowTuningDesc) : null;
        View lowCheckRoot = this.binding;
        this.tvLowTuningCheck = lowCheckRoot != null ? (AppCompatImageView) lowCheckRoot.findViewById(R.id.tvLowTuningCheck) : null;
        View rateTuningRoot = this.binding;
        this.tvRateTuning = rateTuningRoot != null ? (CustomMediumTextView) rateTuningRoot.findViewById(R.id.tvRateTuning) : null;
        View rateRoot = this.binding;
        this.rlRate = rateRoot != null ? (RelativeLayout) rateRoot.findViewById(R.id.rlRate) : null;
        View rateCheckRoot = this.binding;
        this.ivRateTuningCheck = rateCheckRoot != null ? (AppCompatImageView) rateCheckRoot.findViewById(R.id.ivRateTuningCheck) : null;
        View closeRoot = this.binding;
        // The close button is looked up and null-checked in one expression and is not kept in a
        // field, since nothing else uses it.
        if (!(closeRoot == null || (closeButton = (AppCompatImageView) closeRoot.findViewById(R.id.ivClose)) == null)) {
            closeButton.setOnClickListener(view -> onCloseClick(this, view));
        }
        RelativeLayout rateLayout = this.rlRate;
        if (rateLayout != null) {
            rateLayout.setOnClickListener(view -> onRateClick(this, view));
        }
        RelativeLayout hdLayout = this.rlHd;
        if (hdLayout != null) {
            hdLayout.setOnClickListener(view -> onHdClick(this, view));
        }
        RelativeLayout mediumLayout = this.rlMedium;
        if (mediumLayout != null) {
            mediumLayout.setOnClickListener(view -> onMediumClick(this, view));
        }
        RelativeLayout lowLayout = this.rlLow;
        if (lowLayout != null) {
            lowLayout.setOnClickListener(view -> onLowClick(this, view));
        }
    }

    /**
     * Dismisses without calling the listener, so closing never reports a choice.
     */
    public static final void onCloseClick(ProjectionSettingWindow projectionSettingWindow, View view) {
        projectionSettingWindow.dismiss();
    }

    /**
     * Dismisses first and then reports -1; unlike the other rows it clears no label backgrounds.
     */
    public static final void onRateClick(ProjectionSettingWindow projectionSettingWindow, View view) {
        projectionSettingWindow.dismiss();
        OnItemListener onItemListener = projectionSettingWindow.onOkListener;
        if (onItemListener != null) {
            onItemListener.onItemListener(-1);
        }
    }

    /**
     * Clears the backgrounds of the medium and low labels, leaves the HD label as it is, then
     * reports 1. Check icons are not moved here; only setCurrentTuning changes them.
     */
    public static final void onHdClick(ProjectionSettingWindow projectionSettingWindow, View view) {
        projectionSettingWindow.dismiss();
        View mediumTuning = projectionSettingWindow.tvMediumTuning;
        if (mediumTuning != null) {
            mediumTuning.setBackground(null);
        }
        View lowTuning = projectionSettingWindow.tvLowTuning;
        if (lowTuning != null) {
            lowTuning.setBackground(null);
        }
        OnItemListener onItemListener = projectionSettingWindow.onOkListener;
        if (onItemListener != null) {
            onItemListener.onItemListener(1);
        }
    }

    /**
     * Same pattern as the HD handler: the HD and low label backgrounds are cleared and 2 is
     * reported.
     */
    public static final void onMediumClick(ProjectionSettingWindow projectionSettingWindow, View view) {
        projectionSettingWindow.dismiss();
        View hdTuning = projectionSettingWindow.tvHDTuning;
        if (hdTuning != null) {
            hdTuning.setBackground(null);
        }
        View lowTuning = projectionSettingWindow.tvLowTuning;
        if (lowTuning != null) {
            lowTuning.setBackground(null);
        }
        OnItemListener onItemListener = projectionSettingWindow.onOkListener;
        if (onItemListener != null) {
            onItemListener.onItemListener(2);
        }
    }

    /**
     * Same pattern again: the HD and medium label backgrounds are cleared and 3 is reported.
     */
    public static final void onLowClick(ProjectionSettingWindow projectionSettingWindow, View view) {
        projectionSettingWindow.dismiss();
        View hdTuning = projectionSettingWindow.tvHDTuning;
        if (hdTuning != null) {
            hdTuning.setBackground(null);
        }
        View mediumTuning = projectionSettingWindow.tvMediumTuning;
        if (mediumTuning != null) {
            mediumTuning.setBackground(null);
        }
        OnItemListener onItemListener = projectionSettingWindow.onOkListener;
        if (onItemListener != null) {
            onItemListener.onItemListener(3);
        }
    }

    @Nullable
    public final View getBinding() {
        return this.binding;
    }

    /**
     * Replaces the root that setTitle searches, but the row and check fields cached by initView
     * keep pointing into the earlier tree.
     */
    public final void setBinding(@Nullable View binding) {
        this.binding = binding;
    }

    /**
     * Marks the current choice: for 1 (HD), 2 (medium) or 3 (low) it makes that row's check icon
     * VISIBLE (0) and the other three GONE (8), rate check included, and clears the two other
     * label backgrounds. Any other value, -1 included, returns at once with nothing changed, so
     * this method never shows the rate check. For example, 2 shows tvMediumTuningCheck, hides the
     * low, HD and rate checks and clears the HD and low backgrounds.
     */
    public final void setCurrentTuning(int tuning) {
        if (tuning != 1) {
            if (tuning != 2) {
                // Only 3 is handled in this branch; any value other than 1, 2 or 3 falls through
                // to the bare return after it.
                if (tuning == 3) {
                    View hdTuning = this.tvHDTuning;
                    if (hdTuning != null) {
                        hdTuning.setBackground(null);
                    }
                    View mediumTuning = this.tvMediumTuning;
                    if (mediumTuning != null) {
                        mediumTuning.setBackground(null);
                    }
                    View lowCheck = this.tvLowTuningCheck;
                    if (lowCheck != null) {
                        lowCheck.setVisibility(0);
                    }
                    View mediumCheck = this.tvMediumTuningCheck;
                    if (mediumCheck != null) {
                        mediumCheck.setVisibility(8);
                    }
                    View hdCheck = this.tvHDTuningCheck;
                    if (hdCheck != null) {
                        hdCheck.setVisibility(8);
                    }
                    View rateCheck = this.ivRateTuningCheck;
                    if (rateCheck != null) {
                        rateCheck.setVisibility(8);
                        return;
                    }
                    return;
                }
                return;
            }
            // Reached only for tuning == 2.
            View hdTuning = this.tvHDTuning;
            if (hdTuning != null) {
                hdTuning.setBackground(null);
            }
            View lowTuning = this.tvLowTuning;
            if (lowTuning != null) {
                lowTuning.setBackground(null);
            }
            View lowCheck = this.tvLowTuningCheck;
            if (lowCheck != null) {
                lowCheck.setVisibility(8);
            }
            View mediumCheck = this.tvMediumTuningCheck;
            if (mediumCheck != null) {
                mediumCheck.setVisibility(0);
            }
            View hdCheck = this.tvHDTuningCheck;
            if (hdCheck != null) {
                hdCheck.setVisibility(8);
            }
            View rateCheck = this.ivRateTuningCheck;
            if (rateCheck != null) {
                rateCheck.setVisibility(8);
                return;
            }
            return;
        }
        // Reached only for tuning == 1, after both negative tests above have failed.
        View mediumTuning = this.tvMediumTuning;
        if (mediumTuning != null) {
            mediumTuning.setBackground(null);
        }
        View lowTuning = this.tvLowTuning;
        if (lowTuning != null) {
            lowTuning.setBackground(null);
        }
        View lowCheck = this.tvLowTuningCheck;
        if (lowCheck != null) {
            lowCheck.setVisibility(8);
        }
        View mediumCheck = this.tvMediumTuningCheck;
        if (mediumCheck != null) {
            mediumCheck.setVisibility(8);
        }
        View hdCheck = this.tvHDTuningCheck;
        if (hdCheck != null) {
            hdCheck.setVisibility(0);
        }
        View rateCheck = this.ivRateTuningCheck;
        if (rateCheck != null) {
            rateCheck.setVisibility(8);
        }
    }

    @Override // android.widget.PopupWindow
    public void setOnDismissListener(@Nullable PopupWindow.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }

    /**
     * Keeps a single listener, so a later call replaces the earlier one.
     */
    public final void setOnOkListener(@NotNull OnItemListener onOkListener) {
        this.onOkListener = onOkListener;
    }

    /**
     * Writes deviceName into tvDeviceName and then sets up the rows for whichever of the three
     * mode titles it equals: txt_image_quality, txt_image_frame_rate or txt_projection_code,
     * tested in that order. A title that matches none of them only changes the heading, and the
     * rows keep their earlier state. The heading view is looked up fresh each time and not cached.
     */
    public final void setTitle(@NotNull String deviceName) {
        // Shared holder for the last text set in the frame-rate and projection-code branches; it
        // stays null when context is null, so the label is then cleared.
        String text = null;
        View deviceNameRoot = this.binding;
        TextView deviceNameView = deviceNameRoot != null ? (CustomMediumTextView) deviceNameRoot.findViewById(R.id.tvDeviceName) : null;
        if (deviceNameView != null) {
            deviceNameView.setText(deviceName);
        }
        View hdRoot = this.binding;
        // Re-fetches the three main labels from binding; with an unchanged binding these are the
        // same views that initView found.
        this.tvHDTuning = hdRoot != null ? (CustomMediumTextView) hdRoot.findViewById(R.id.tvHDTuning) : null;
        View mediumRoot = this.binding;
        this.tvMediumTuning = mediumRoot != null ? (CustomMediumTextView) mediumRoot.findViewById(R.id.tvMediumTuning) : null;
        View lowRoot = this.binding;
        this.tvLowTuning = lowRoot != null ? (CustomMediumTextView) lowRoot.findViewById(R.id.tvLowTuning) : null;
        Context qualityContext = this.context;
        // Image-quality mode: the rate row and the medium caption are hidden, the HD, medium and
        // low rows are shown with their tuning labels, and each row gets a visible description
        // line.
        if (Objects.equals(deviceName, qualityContext != null ? qualityContext.getString(R.string.txt_image_quality) : null)) {
            RelativeLayout rateLayout = this.rlRate;
            if (rateLayout != null) {
                rateLayout.setVisibility(8);
            }
            TextView mediumSmall = this.tvMediumTuningSmall;
            if (mediumSmall != null) {
                mediumSmall.setVisibility(8);
            }
            RelativeLayout mediumLayout = this.rlMedium;
            if (mediumLayout != null) {
                mediumLayout.setVisibility(0);
            }
            RelativeLayout hdLayout = this.rlHd;
            if (hdLayout != null) {
                hdLayout.setVisibility(0);
            }
            RelativeLayout lowLayout = this.rlLow;
            if (lowLayout != null) {
                lowLayout.setVisibility(0);
            }
            TextView hdTuning = this.tvHDTuning;
            if (hdTuning != null) {
                Context context = this.context;
                hdTuning.setText(context != null ? context.getString(R.string.txt_hd_tuning) : null);
            }
            TextView mediumTuning = this.tvMediumTuning;
            if (mediumTuning != null) {
                Context context = this.context;
                mediumTuning.setText(context != null ? context.getString(R.string.txt_medium_tuning) : null);
            }
            TextView lowTuning = this.tvLowTuning;
            if (lowTuning != null) {
                Context context = this.context;
                lowTuning.setText(context != null ? context.getString(R.string.txt_low_tuning) : null);
            }
            TextView hdDesc = this.tvHDTuningDesc;
            if (hdDesc != null) {
                hdDesc.setVisibility(0);
            }
            TextView mediumDesc = this.tvMediumTuningDesc;
            if (mediumDesc != null) {
                mediumDesc.setVisibility(0);
            }
            TextView lowDesc = this.tvLowTuningDesc;
            if (lowDesc != null) {
                lowDesc.setVisibility(0);
            }
            TextView hdDescText = this.tvHDTuningDesc;
            if (hdDescText != null) {
                Context context = this.context;
                hdDescText.setText(context != null ? context.getString(R.string.txt_image_quality) : null);
            }
            TextView mediumDescText = this.tvMediumTuningDesc;
            if (mediumDescText != null) {
                Context context = this.context;
                mediumDescText.setText(context != null ? context.getString(R.string.txt_image_quality_md_desc) : null);
            }
            TextView lowDescText = this.tvLowTuningDesc;
            if (lowDescText != null) {
                Context context = this.context;
                lowDescText.setText(context != null ? context.getString(R.string.txt_image_quality_low_desc) : null);
                return;
            }
            return;
        }
        Context frameRateContext = this.context;
        // Frame-rate mode: it starts by hiding the rate, medium and low rows and the medium
        // caption. The HD row, which reports 1, is relabeled with txt_rate30; rlHd is not made
        // visible here, so the row keeps whatever visibility it already had. The rate label is
        // also given txt_rate20 while its row stays hidden.
        if (Objects.equals(deviceName, frameRateContext != null ? frameRateContext.getString(R.string.txt_image_frame_rate) : null)) {
            RelativeLayout rateLayout = this.rlRate;
            if (rateLayout != null) {
                rateLayout.setVisibility(8);
            }
            RelativeLayout mediumLayout = this.rlMedium;
            if (mediumLayout != null) {
                mediumLayout.setVisibility(8);
            }
            RelativeLayout lowLayout = this.rlLow;
            if (lowLayout != null) {
                lowLayout.setVisibility(8);
            }
            TextView mediumSmall = this.tvMediumTuningSmall;
            if (mediumSmall != null) {
                mediumSmall.setVisibility(8);
            }
            TextView rateTuning = this.tvRateTuning;
            if (rateTuning != null) {
                Context context = this.context;
                rateTuning.setText(context != null ? context.getString(R.string.txt_rate20) : null);
            }
            TextView hdTuning = this.tvHDTuning;
            if (hdTuning != null) {
                Context context = this.context;
                hdTuning.setText(context != null ? context.getString(R.string.txt_rate30) : null);
            }
            AndroidUtil androidUtil = AndroidUtil.INSTANCE;
            Context refreshContext = this.context;
            // Throws NullPointerException if context is null; the constructor always sets it from
            // its argument.
            Objects.requireNonNull(refreshContext);
            // Worked cases: at 60 or 90 Hz only the medium row (txt_rate60, code 2) comes back; at
            // 120 Hz or above the low row (txt_rate120, code 3) is shown as well; below 60 only
            // the HD row remains.
            int maxRefreshRate = androidUtil.getMaxRefreshRate(refreshContext);
            // Higher frame rate options are only offered when the display supports them
            if (maxRefreshRate >= 60) {
                RelativeLayout mediumRow = this.rlMedium;
                if (mediumRow != null) {
                    mediumRow.setVisibility(0);
                }
                TextView mediumTuning = this.tvMediumTuning;
                if (mediumTuning != null) {
                    Context context = this.context;
                    mediumTuning.setText(context != null ? context.getString(R.string.txt_rate60) : null);
                }
            }
            if (maxRefreshRate >= 120) {
                RelativeLayout lowRow = this.rlLow;
                if (lowRow != null) {
                    lowRow.setVisibility(0);
                }
                TextView lowTuning = this.tvLowTuning;
                if (lowTuning != null) {
                    Context context = this.context;
                    if (context != null) {
                        text = context.getString(R.string.txt_rate120);
                    }
                    lowTuning.setText(text);
                }
            }
            // Descriptions are hidden in this mode, since the rows carry only rate labels.
            TextView hdDesc = this.tvHDTuningDesc;
            if (hdDesc != null) {
                hdDesc.setVisibility(8);
            }
            TextView mediumDesc = this.tvMediumTuningDesc;
            if (mediumDesc != null) {
                mediumDesc.setVisibility(8);
            }
            TextView lowDesc = this.tvLowTuningDesc;
            if (lowDesc != null) {
                lowDesc.setVisibility(8);
                return;
            }
            return;
        }
        Context codeContext = this.context;
        // Projection-code mode: the rate and low rows are hidden. The HD row (code 1) shows
        // txt_h264 with the txt_h264_desc description, and the medium row (code 2) shows
        // txt_h265_hx with the txt_h265_hx_desc caption and the txt_h265_desc description.
        if (Objects.equals(deviceName, codeContext != null ? codeContext.getString(R.string.txt_projection_code) : null)) {
            RelativeLayout rateLayout = this.rlRate;
            if (rateLayout != null) {
                rateLayout.setVisibility(8);
            }
            RelativeLayout mediumLayout = this.rlMedium;
            if (mediumLayout != null) {
                mediumLayout.setVisibility(0);
            }
            RelativeLayout hdLayout = this.rlHd;
            if (hdLayout != null) {
                hdLayout.setVisibility(0);
            }
            RelativeLayout lowLayout = this.rlLow;
            if (lowLayout != null) {
                lowLayout.setVisibility(8);
            }
            TextView hdTuning = this.tvHDTuning;
            if (hdTuning != null) {
                Context context = this.context;
                hdTuning.setText(context != null ? context.getString(R.string.txt_h264) : null);
            }
            TextView mediumSmall = this.tvMediumTuningSmall;
            if (mediumSmall != null) {
                mediumSmall.setVisibility(0);
            }
            TextView mediumTuning = this.tvMediumTuning;
            if (mediumTuning != null) {
                Context context = this.context;
                mediumTuning.setText(context != null ? context.getString(R.string.txt_h265_hx) : null);
            }
            TextView mediumSmallText = this.tvMediumTuningSmall;
            if (mediumSmallText != null) {
                Context context = this.context;
                mediumSmallText.setText(context != null ? context.getString(R.string.txt_h265_hx_desc) : null);
            }
            TextView hdDesc = this.tvHDTuningDesc;
            if (hdDesc != null) {
                hdDesc.setVisibility(0);
            }
            TextView mediumDesc = this.tvMediumTuningDesc;
            if (mediumDesc != null) {
                mediumDesc.setVisibility(0);
            }
            TextView hdDescText = this.tvHDTuningDesc;
            if (hdDescText != null) {
                Context context = this.context;
                hdDescText.setText(context != null ? context.getString(R.string.txt_h264_desc) : null);
            }
            TextView mediumDescText = this.tvMediumTuningDesc;
            if (mediumDescText != null) {
                Context context = this.context;
                if (context != null) {
                    text = context.getString(R.string.txt_h265_desc);
                }
                mediumDescText.setText(text);
            }
        }
    }

    /**
     * Anchors the popup to view's window at gravity 80 (Gravity.BOTTOM) with zero offsets; with
     * both sizes set to -1 it fills that window. update() then applies the popup's current
     * settings to the shown window.
     */
    public final void show(@NotNull View view) {
        showAtLocation(view, 80, 0, 0);
        update();
    }

    /**
     * Builds the whole window: it inflates the layout with no parent into binding, uses the view
     * with id popRootView as content, and only then runs initView, because initView reads binding.
     */
    public ProjectionSettingWindow(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.binding = LayoutInflater.from(context).inflate(R.layout.popupwindow_projection_setting, null);
        setContentView(this.binding != null ? this.binding.findViewById(R.id.popRootView) : null);
        initView();
        // -1 is MATCH_PARENT for both width and height.
        setWidth(-1);
        setHeight(-1);
        // Focusable lets the popup take key input such as back, and outside-touchable lets touches
        // outside its bounds reach it.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(1291845632));
        // Turning clipping off lets the window extend past the screen bounds instead of being kept
        // inside them.
        setClippingEnabled(false);
    }
}
