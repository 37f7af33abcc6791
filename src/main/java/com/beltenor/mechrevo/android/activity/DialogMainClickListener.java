package com.beltenor.mechrevo.android.activity;

import android.view.View;

import com.beltenor.mechrevo.android.dialog.CommonDialog;

/**
 * 主要功能点击事件监听器，作为lambda替代方案
 */
public final class DialogMainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final CommonDialog dialog;
    public final int actionId;

    /**
     * The argument order is dialog, activity, id.
     */
    public DialogMainClickListener(CommonDialog dialog, MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Ids 0 to 4 are mapped. Any other value opens the projection settings. Being the last
        // branch, default needs no break.
        switch (actionId) {
            case 0:
                MainActivity$storePermission$1.openAppSettings(dialog, activity, v);
                break;
            case 1:
                MainActivity.openFileAccessSettings(dialog, activity, v);
                break;
            case 2:
                MainActivity.changeFileViewOnClick(dialog, activity, v);
                break;
            case 3:
                MainActivity.confirmCancelSend(dialog, activity, v);
                break;
            case 4:
                MainActivity$msgCallBack$1.openOverlaySettings(dialog, activity, v);
                break;
            default:
                MainActivity$msgCallBack$1.openProjectionSettings(dialog, activity, v);
        }
    }
}
