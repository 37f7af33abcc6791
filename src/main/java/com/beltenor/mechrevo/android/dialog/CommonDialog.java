/*
 * A reusable message dialog whose layout switches between two footers and between two title views.
 * The footer is either a cancel/confirm pair in llCancelAndConfirming or a single tvSure button,
 * and the title is either title or txtPaddingTitle. initView looks up the views and wires every
 * button to dismiss the dialog; the setters then fill in text, show or hide views and replace
 * those listeners. Because initView runs only when the dialog is created, each setter finds null
 * fields and does nothing if called before show() or create(). When setters overlap, the last call
 * decides which title and footer are visible.
 */
package com.beltenor.mechrevo.android.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommonDialog extends BaseDialog {
    /**
     * Each view field stays null until initView runs, and stays null afterwards if the layout
     * lacks that id, which is why every use below is null-checked.
     */
    @Nullable
    private AppCompatImageView btnClose;
    @Nullable
    private AppCompatTextView cancel;
    @Nullable
    private AppCompatTextView confirming;
    @Nullable
    private AppCompatImageView ivType;
    @Nullable
    private LinearLayoutCompat llCancelAndConfirming;
    @Nullable
    private AppCompatTextView msg;
    @Nullable
    private CustomMediumTextView title;
    @Nullable
    private AppCompatTextView tvSure;
    @Nullable
    private CustomMediumTextView txtPaddingTitle;

    public CommonDialog(@NotNull Context context) {
        super(context);
    }

    /**
     * The four static handlers are the default click actions installed by initView, and each one
     * only dismisses the dialog.
     */
    public static void onConfirmingClick(CommonDialog dialog, View view) {
        dialog.dismiss();
    }

    public static void onCancelClick(CommonDialog dialog, View view) {
        dialog.dismiss();
    }

    public static void onSureClick(CommonDialog dialog, View view) {
        dialog.dismiss();
    }

    public static void onCloseClick(CommonDialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void initView() {
        // Back presses and outside touches cannot close the dialog, so one of its buttons must be
        // used.
        setCancelable(false);
        this.title = (CustomMediumTextView) this.dialogView.findViewById(R.id.title);
        this.txtPaddingTitle = (CustomMediumTextView) this.dialogView.findViewById(R.id.txtPaddingTitle);
        this.msg = (AppCompatTextView) this.dialogView.findViewById(R.id.tvMsg);
        this.cancel = (AppCompatTextView) this.dialogView.findViewById(R.id.btnCancel);
        this.confirming = (AppCompatTextView) this.dialogView.findViewById(R.id.btnConfirming);
        this.llCancelAndConfirming = (LinearLayoutCompat) this.dialogView.findViewById(R.id.ll_cancel_and_confirming);
        this.tvSure = (AppCompatTextView) this.dialogView.findViewById(R.id.tvSure);
        this.btnClose = (AppCompatImageView) this.dialogView.findViewById(R.id.btnClose);
        this.ivType = (AppCompatImageView) this.dialogView.findViewById(R.id.ivType);
        // A view holds one OnClickListener, so a listener passed to a setter later replaces the
        // dismiss action set here; that listener must call dismiss itself if the dialog should
        // close.
        View view = this.btnClose;
        if (view != null) {
            view.setOnClickListener(v -> onCloseClick(this, v));
        }
        View view2 = this.cancel;
        if (view2 != null) {
            view2.setOnClickListener(v -> onCancelClick(this, v));
        }
        View view3 = this.confirming;
        if (view3 != null) {
            view3.setOnClickListener(v -> onConfirmingClick(this, v));
        }
        View view4 = this.tvSure;
        if (view4 != null) {
            view4.setOnClickListener(v -> onSureClick(this, v));
        }
    }

    @Override
    public int provideViewId() {
        return R.layout.dialog_common;
    }

    /**
     * Passing false does nothing, so it never hides a close button that is already shown.
     */
    public final void setIsShowBtnClose(boolean isShow) {
        if (isShow) {
            View view = this.btnClose;
            if (view != null) {
                view.setVisibility(0);
            }
        }
    }

    /**
     * Makes the type icon visible and sets it from a drawable resource id; no method here hides it
     * again.
     */
    public final void setIvType(int ivTypeResId) {
        View view = this.ivType;
        if (view != null) {
            view.setVisibility(0);
        }
        AppCompatImageView appCompatImageView = this.ivType;
        if (appCompatImageView != null) {
            appCompatImageView.setImageResource(ivTypeResId);
        }
    }

    /**
     * Start-aligned variant of setMsg: 8388611 is Gravity.START, and up to 10 lines are shown
     * before the text is cut with an ellipsis.
     */
    public final void setMatchMsg(@NotNull String msgStr) {
        View view = this.msg;
        if (view != null) {
            view.setVisibility(0);
        }
        AppCompatTextView msgView = this.msg;
        if (msgView != null) {
            msgView.setGravity(8388611);
        }
        AppCompatTextView msgView2 = this.msg;
        if (msgView2 != null) {
            msgView2.setText(msgStr);
        }
        AppCompatTextView msgView3 = this.msg;
        if (msgView3 != null) {
            msgView3.setMaxLines(10);
        }
        AppCompatTextView msgView4 = this.msg;
        if (msgView4 != null) {
            msgView4.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Centred text (17 is Gravity.CENTER) limited to five lines, with longer text ending in an
     * ellipsis.
     */
    public final void setMsg(@NotNull String msg) {
        View view = this.msg;
        if (view != null) {
            view.setVisibility(0);
        }
        AppCompatTextView msgView = this.msg;
        if (msgView != null) {
            msgView.setGravity(17);
        }
        AppCompatTextView msgView2 = this.msg;
        if (msgView2 != null) {
            msgView2.setText(msg);
        }
        AppCompatTextView msgView3 = this.msg;
        if (msgView3 != null) {
            msgView3.setMaxLines(5);
        }
        AppCompatTextView msgView4 = this.msg;
        if (msgView4 != null) {
            msgView4.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Sets both the cancel button's label and its listener, and the listener replaces the default
     * dismiss action.
     */
    public final void setCancelClickListener(@NotNull String text, @NotNull View.OnClickListener listener) {
        AppCompatTextView appCompatTextView = this.cancel;
        if (appCompatTextView != null) {
            appCompatTextView.setText(text);
        }
        View view = this.cancel;
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Unlike the two-argument overload, this one attaches the listener to the close icon btnClose,
     * not the cancel button, and leaves the icon's visibility unchanged.
     */
    public final void setCancelClickListener(@NotNull View.OnClickListener listener) {
        View view = this.btnClose;
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Targets the single tvSure button, whereas the overloads that take a message target the
     * confirm button in the two-button row.
     */
    public final void setConfirmingClickListener(@NotNull View.OnClickListener listener) {
        View view = this.tvSure;
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Shows title in two-button mode: txtPaddingTitle and tvSure are hidden and the cancel/confirm
     * row is shown.
     */
    public final void setTitle(@NotNull String title) {
        TextView titleView = this.title;
        if (titleView != null) {
            titleView.setText(title);
        }
        View view = this.title;
        if (view != null) {
            view.setVisibility(0);
        }
        View view2 = this.txtPaddingTitle;
        if (view2 != null) {
            view2.setVisibility(8);
        }
        LinearLayoutCompat linearLayoutCompat = this.llCancelAndConfirming;
        if (linearLayoutCompat != null) {
            linearLayoutCompat.setVisibility(0);
        }
        AppCompatTextView appCompatTextView2 = this.tvSure;
        if (appCompatTextView2 != null) {
            appCompatTextView2.setVisibility(8);
        }
    }

    /**
     * txtPaddingTitle is always hidden here, so setTitleVisible(false) leaves no title shown.
     */
    public final void setTitleVisible(boolean visible) {
        int i;
        View view = this.txtPaddingTitle;
        if (view != null) {
            view.setVisibility(8);
        }
        View view2 = this.title;
        if (view2 != null) {
            if (visible) {
                i = 0;
            } else {
                i = 8;
            }
            view2.setVisibility(i);
        }
    }

    /**
     * isAutoDismiss true selects single-button mode with the txt_sure label on tvSure, and false
     * selects the cancel/confirm row. For example, setTitle("Done", true) followed by
     * setPaddingTitle("Hint") ends with the row shown again and tvSure hidden.
     */
    public final void setTitle(@NotNull String title, boolean isAutoDismiss) {
        View view = this.txtPaddingTitle;
        if (view != null) {
            view.setVisibility(8);
        }
        CustomMediumTextView titleView = this.title;
        if (titleView != null) {
            titleView.setVisibility(0);
        }
        CustomMediumTextView titleView2 = this.title;
        if (titleView2 != null) {
            titleView2.setText(title);
        }
        if (isAutoDismiss) {
            LinearLayoutCompat linearLayoutCompat = this.llCancelAndConfirming;
            if (linearLayoutCompat != null) {
                linearLayoutCompat.setVisibility(8);
            }
            View view2 = this.tvSure;
            if (view2 != null) {
                view2.setVisibility(0);
            }
            AppCompatTextView appCompatTextView = this.tvSure;
            if (appCompatTextView != null) {
                appCompatTextView.setText(getContext().getString(R.string.txt_sure));
            }
        } else {
            LinearLayoutCompat linearLayoutCompat2 = this.llCancelAndConfirming;
            if (linearLayoutCompat2 != null) {
                linearLayoutCompat2.setVisibility(0);
            }
            View view3 = this.tvSure;
            if (view3 != null) {
                view3.setVisibility(8);
            }
        }
    }

    /**
     * Same as the two-argument setTitle except that the single button's label is btnStr, which is
     * ignored when isAutoDismiss is false.
     */
    public final void setTitle(@NotNull String title, @NotNull String btnStr, boolean isAutoDismiss) {
        View view = this.txtPaddingTitle;
        if (view != null) {
            view.setVisibility(8);
        }
        CustomMediumTextView titleView = this.title;
        if (titleView != null) {
            titleView.setVisibility(0);
        }
        CustomMediumTextView titleView2 = this.title;
        if (titleView2 != null) {
            titleView2.setText(title);
        }
        if (isAutoDismiss) {
            LinearLayoutCompat linearLayoutCompat = this.llCancelAndConfirming;
            if (linearLayoutCompat != null) {
                linearLayoutCompat.setVisibility(8);
            }
            View view2 = this.tvSure;
            if (view2 != null) {
                view2.setVisibility(0);
            }
            AppCompatTextView appCompatTextView = this.tvSure;
            if (appCompatTextView != null) {
                appCompatTextView.setText(btnStr);
            }
        } else {
            LinearLayoutCompat linearLayoutCompat2 = this.llCancelAndConfirming;
            if (linearLayoutCompat2 != null) {
                linearLayoutCompat2.setVisibility(0);
            }
            View view3 = this.tvSure;
            if (view3 != null) {
                view3.setVisibility(8);
            }
        }
    }

    /**
     * Sets the label and listener of the confirm button in the two-button row, replacing its
     * default dismiss action.
     */
    public final void setConfirmingClickListener(@NotNull String confirmingMsg, @NotNull View.OnClickListener listener) {
        AppCompatTextView appCompatTextView = this.confirming;
        if (appCompatTextView != null) {
            appCompatTextView.setText(confirmingMsg);
        }
        View view = this.confirming;
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * textColor goes straight to setTextColor(int), so it must be a resolved ARGB color, not a
     * color resource id.
     */
    public final void setConfirmingClickListener(@NotNull String confirmingMsg, int textColor, @NotNull View.OnClickListener listener) {
        AppCompatTextView appCompatTextView = this.confirming;
        if (appCompatTextView != null) {
            appCompatTextView.setText(confirmingMsg);
        }
        AppCompatTextView confirmingView = this.confirming;
        if (confirmingView != null) {
            confirmingView.setTextColor(textColor);
        }
        View view = this.confirming;
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Swaps to the alternative title view txtPaddingTitle, hiding title, and always shows the
     * two-button row with tvSure hidden.
     */
    public final void setPaddingTitle(@NotNull String title) {
        View view = this.title;
        if (view != null) {
            view.setVisibility(8);
        }
        CustomMediumTextView paddingTitleView = this.txtPaddingTitle;
        if (paddingTitleView != null) {
            paddingTitleView.setVisibility(0);
        }
        CustomMediumTextView paddingTitleView2 = this.txtPaddingTitle;
        if (paddingTitleView2 != null) {
            paddingTitleView2.setText(title);
        }
        LinearLayoutCompat linearLayoutCompat = this.llCancelAndConfirming;
        if (linearLayoutCompat != null) {
            linearLayoutCompat.setVisibility(0);
        }
        AppCompatTextView appCompatTextView = this.tvSure;
        if (appCompatTextView != null) {
            appCompatTextView.setVisibility(8);
        }
    }
}
