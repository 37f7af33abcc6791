/*
 * Handles MainActivity's dialog button clicks, chosen by action id. The ids cover app settings,
 * the all-files-access page, switching the file view, cancelling a file transfer, the overlay
 * permission settings, and the projection settings as the default. Ids 1 to 3 dismiss the dialog
 * themselves before acting. The others pass the dialog and the view to shared handlers.
 */
package com.beltenor.mechrevo.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.beltenor.mechrevo.android.dialog.CommonDialog;
import com.beltenor.mechrevo.android.utils.TransferUtil;

/**
 * 主要功能点击事件监听器，作为lambda替代方案
 */
public final class DialogMainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final CommonDialog dialog;
    public final int actionId;

    public DialogMainClickListener(CommonDialog dialog, MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0:
                StorePermissionCallback.Companion.openAppSettings(dialog, activity, v);
                break;
            case 1:
                dialog.dismiss();
                // The package: URI opens the all-files-access page for this app, which needs API
                // 30 or later. The result comes back to MainActivity under request code 1003.
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                        .setData(Uri.parse("package:" + activity.getPackageName())), 1003);
                break;
            case 2:
                dialog.dismiss();
                activity.changeFileView();
                break;
            case 3:
                dialog.dismiss();
                activity.getLlShareSend().setVisibility(View.GONE);
                // The path list may be null, so it is only cleared when present.
                if (activity.getPathListString() != null) activity.getPathListString().clear();
                // Cancels the current task id before the next line clears it to "". Swapping the
                // two lines would cancel the empty id instead.
                TransferUtil.Companion.getInstance().cancelTransferFile(activity.getFileTaskId());
                activity.setFileTaskId("");
                activity.transferFileChangeView();
                break;
            case 4:
                MainActivityMsgCallBack.Companion.openOverlayPermissionSettings(dialog, activity, v);
                break;
            // Any id above 4 opens the projection settings.
            default:
                MainActivityMsgCallBack.Companion.toProjectionSettings(dialog, activity, v);
        }
    }
}
