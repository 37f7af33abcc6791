/*
 * Shows a dialog built from the dialog_connect_explain layout with two actions: the close text
 * dismisses it, and the copy row puts the txt_link string resource on the clipboard through
 * ClipboardManagerUtil. initView looks its views up in dialogView, so it relies on the layout from
 * provideViewId already being inflated there.
 */
package com.beltenor.mechrevo.android.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.beltenor.common.ClipboardManagerUtil;
import com.beltenor.mechrevo.android.R;

import org.jetbrains.annotations.NotNull;

public final class ExplainDialog extends BaseDialog {
    public static final int $stable = 0;

    public ExplainDialog(@NotNull Context context) {
        super(context);
    }

    /**
     * Static helper behind the close listener; it only dismisses and copies nothing.
     */
    public static final void onCloseClick(ExplainDialog explainDialog, View view) {
        explainDialog.dismiss();
    }

    public static final void onCopyClick(ExplainDialog explainDialog, View view) {
        explainDialog.setClipboard();
    }

    /**
     * Reads the link text from resources at click time, so the copied text follows the current
     * locale, and passes the dialog's own context to the clipboard helper.
     */
    private final void setClipboard() {
        ClipboardManagerUtil clipboardManagerUtil = ClipboardManagerUtil.INSTANCE;
        Context context = getContext();
        String string = getContext().getString(R.string.txt_link);
        clipboardManagerUtil.setClipboard(context, string);
    }

    @Override
    public int provideViewId() {
        return R.layout.dialog_connect_explain;
    }

    @Override
    public void initView() {
        ((AppCompatTextView) this.dialogView.findViewById(R.id.tvClose)).setOnClickListener(view -> onCloseClick(this, view));
        ((LinearLayoutCompat) this.dialogView.findViewById(R.id.llCopy)).setOnClickListener(view -> onCopyClick(this, view));
    }
}
