/*
 * A BaseDialog built from the dialog_download_fail layout. Its one wired control, the cancel
 * button, dismisses it and then runs the optional OnCanCelCallBack set through
 * setOnCanCelCallBack.
 */
package com.beltenor.mechrevo.android.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beltenor.mechrevo.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class VersionDownFailDialog extends BaseDialog {
    public static final int $stable = 8;
    @Nullable
    private OnCanCelCallBack onCanCelCallBack;

    public interface OnCanCelCallBack {
        void OnClick();
    }

    public VersionDownFailDialog(@NotNull Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Runs the callback after dismiss() has been called. Without a callback, the click only
     * dismisses.
     */
    public static final void onCancelClick(VersionDownFailDialog versionDownFailDialog, View view) {
        Intrinsics.checkNotNullParameter(versionDownFailDialog, "this$0");
        versionDownFailDialog.dismiss();
        OnCanCelCallBack callBack = versionDownFailDialog.onCanCelCallBack;
        if (callBack != null) {
            callBack.OnClick();
        }
    }

    /**
     * Expects dialogView to hold a TextView with id cancelButton. If findViewById returns null,
     * the setOnClickListener call throws.
     */
    @Override
    public void initView() {
        ((TextView) this.dialogView.findViewById(R.id.cancelButton)).setOnClickListener(v -> onCancelClick(this, v));
    }

    @Override
    public int provideViewId() {
        return R.layout.dialog_download_fail;
    }

    public final void setOnCanCelCallBack(@NotNull OnCanCelCallBack onCanCelCallBack) {
        Intrinsics.checkNotNullParameter(onCanCelCallBack, "onCanCelCallBack");
        this.onCanCelCallBack = onCanCelCallBack;
    }
}
