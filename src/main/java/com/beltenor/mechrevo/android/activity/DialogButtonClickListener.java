/*
 * Handles a click on a CommonDialog button, chosen by action id. Id 0 goes to the store-permission
 * dismiss, id 2 to MainActivity's keep-alive hint dismiss, and every other id only dismisses the
 * dialog.
 */
package com.beltenor.mechrevo.android.activity;

import android.view.View;

import com.beltenor.mechrevo.android.dialog.CommonDialog;

/**
 * Dialog点击事件监听器，作为lambda替代方案
 */
public final class DialogButtonClickListener implements View.OnClickListener {
    public final CommonDialog dialog;
    public final int actionId;
    
    public DialogButtonClickListener(CommonDialog dialog, int actionId) {
        this.actionId = actionId;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0:
                StorePermissionCallback.Companion.dismissDialog(dialog, v);
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                MainActivityMsgCallBack.Companion.dismissAliveHintDialog(dialog, v);
                break;
            // Id 1 and every id outside 0 to 2 behave the same.
            default:
                dialog.dismiss();
                break;
        }
    }
}
