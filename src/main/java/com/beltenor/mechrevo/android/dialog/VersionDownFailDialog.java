package com.beltenor.mechrevo.android.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beltenor.mechrevo.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VersionDownFailDialog extends BaseDialog {
    public static final int $stable = 8;
    @Nullable
    private OnCanCelCallBack onCanCelCallBack;

    public interface OnCanCelCallBack {
        void OnClick();
    }

    public VersionDownFailDialog(@NotNull Context context) {
        super(context);
        t5.a_2.j(context, "context");
    }

    /**
     * Dismisses before running the callback. With no callback set, the click only closes the
     * dialog.
     */
    public static final void onCancelClick(VersionDownFailDialog versionDownFailDialog, View view) {
        t5.a_2.j(versionDownFailDialog, "this$0");
        versionDownFailDialog.dismiss();
        OnCanCelCallBack callBack = versionDownFailDialog.onCanCelCallBack;
        if (callBack != null) {
            callBack.OnClick();
        }
    }

    /**
     * The layout from provideViewId must contain a cancelButton that is a TextView, or the cast or
     * the listener call fails when the view is built.
     */
    @Override
    public void initView() {
        ((TextView) this.dialogView.findViewById(R.id.cancelButton)).setOnClickListener(new com.google.android.material.datepicker.d_2(2, this));
    }

    @Override
    public int provideViewId() {
        return R.layout.dialog_download_fail;
    }

    public final void setOnCanCelCallBack(@NotNull OnCanCelCallBack onCanCelCallBack) {
        t5.a_2.j(onCanCelCallBack, "onCanCelCallBack");
        this.onCanCelCallBack = onCanCelCallBack;
    }
}
