/*
 * Dispatches one click to one of four static CommonDialog handlers, chosen by the index fixed at
 * construction. Each handler gets the dialog and the clicked view.
 */
package com.beltenor.mechrevo.android.dialog;

import android.view.View;

// Routes clicks to the CommonDialog handler selected by index.
public final class CommonDialogClickListener implements View.OnClickListener {
    public final CommonDialog dialog;
    public final int index;

    public CommonDialogClickListener(CommonDialog commonDialog, int i) {
        this.index = i;
        this.dialog = commonDialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        CommonDialog commonDialog = this.dialog;
        // Indexes 0, 1 and 2 each have their own handler. Any other value, negatives included,
        // falls to onSureClick.
        switch (i) {
            case 0:
                CommonDialog.onCloseClick(commonDialog, view);
                break;
            case 1:
                CommonDialog.onCancelClick(commonDialog, view);
                break;
            case 2:
                CommonDialog.onConfirmingClick(commonDialog, view);
                break;
            default:
                CommonDialog.onSureClick(commonDialog, view);
                break;
        }
    }
}
