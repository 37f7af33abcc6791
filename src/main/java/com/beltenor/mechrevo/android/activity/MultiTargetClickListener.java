/*
 * Handles clicks that need two targets of differing types, held as Object and cast per action id.
 * Id 0 sends clipboard text after closing a dialog, id 1 starts the Wi-Fi step for a device on
 * MainActivity, and id 2 deletes received files. Any other id opens the app's notification
 * settings for SmartClipboardActivity.
 */
package com.beltenor.mechrevo.android.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.beltenor.engine.SDKEngine;
import com.beltenor.engine.entity.Device;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.dialog.CommonDialog;
import com.beltenor.mechrevo.android.viewModel.view.CustomToast;

/**
 * 多目标点击事件监听器，作为lambda替代方案
 */
public final class MultiTargetClickListener implements View.OnClickListener {
    /**
     * For id 0 and the default, and for id 2, this is a CommonDialog. For id 1 it is a
     * MainActivity. target2 is the clipboard String, the Device, the ReceivedFileActivity or the
     * SmartClipboardActivity for those same ids.
     */
    public final Object target1;
    public final Object target2;
    public final int actionId;

    public MultiTargetClickListener(int actionId, Object target1, Object target2) {
        this.actionId = actionId;
        this.target1 = target1;
        this.target2 = target2;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0:
                // 调用MainActivity的点击事件处理方法
                ((CommonDialog) target1).dismiss();
                // length counts UTF-16 units. Text of 7501 units is refused with a toast after the
                // dialog has already closed, and exactly 7500 is sent.
                if (((String) target2).length() > 7500) {
                    CustomToast.Companion.getInstance().showToastShort(R.string.txt_share_content_length_error);
                    break;
                }
                SDKEngine.Companion.getINSTANCE().onSendClipboardContent((String) target2);
                break;
            case 1:
                // 调用MainActivity的点击事件处理方法
                MainActivityMsgCallBack.Companion.goWifiClick((MainActivity) target1, (Device) target2, v);
                break;
            // The default placed before case 2 does not change the dispatch: id 2 still jumps
            // straight to its own case, and this break keeps the default from running into it.
            default:
                ((CommonDialog) target1).dismiss();
                SmartClipboardActivity activity = (SmartClipboardActivity) target2;
                // This settings page needs API 26 or later. The result returns to
                // SmartClipboardActivity under request code 124.
                activity.startActivityForResult(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()), 124);
                break;
            case 2:
                // 调用ReceivedFileActivity的点击事件处理方法
                ((CommonDialog) target1).dismiss();
                ((ReceivedFileActivity) target2).delete();
                break;
        }
    }
}
