/*
 * Sends a click to one of two static ExplainDialog handlers, passing the dialog and the clicked
 * view.
 */
package com.beltenor.mechrevo.android.dialog;

import android.view.View;

// Routes clicks to the ExplainDialog handler selected by index.
public final class ExplainDialogClickListener implements View.OnClickListener {
    public final ExplainDialog dialog;
    public final int index;

    public ExplainDialogClickListener(ExplainDialog explainDialog, int i) {
        this.index = i;
        this.dialog = explainDialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        ExplainDialog explainDialog = this.dialog;
        // Only 0 reaches onCloseClick. Every other index, not just 1, reaches onCopyClick.
        switch (i) {
            case 0:
                ExplainDialog.onCloseClick(explainDialog, view);
                break;
            default:
                ExplainDialog.onCopyClick(explainDialog, view);
                break;
        }
    }
}
