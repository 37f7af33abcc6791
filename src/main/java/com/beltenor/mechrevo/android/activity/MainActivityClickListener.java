/*
 * Handles clicks in MainActivity's connection dialogs, chosen by action id. Ids 0 and 1 close
 * their dialog, clear the file task id, disable the change view, disconnect and record the
 * disconnect time. Id 1 also empties the device list. Id 2 and the default pass the click to
 * MainActivity's message-callback helpers.
 */
package com.beltenor.mechrevo.android.activity;

import android.view.View;

import com.beltenor.engine.SDKEngine;

/**
 * MainActivity点击事件监听器，作为lambda替代方案
 */
public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int actionId;
    
    public MainActivityClickListener(int actionId, MainActivity activity) {
        this.activity = activity;
        this.actionId = actionId;
    }
    
    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0:
                // 调用MainActivity的点击事件处理方法
                activity.getShowWifiDialog().dismiss();
                activity.setFileTaskId("");
                activity.disableChangeView();
                SDKEngine.Companion.getINSTANCE().disconnect();
                // The time is taken in epoch milliseconds, just after the disconnect call returns.
                activity.setDisconnectOlderTime(System.currentTimeMillis());
                break;
            case 1:
                // 调用MainActivity的点击事件处理方法
                activity.getConnectedFailTcpDialog().dismiss();
                activity.setFileTaskId("");
                // Unlike id 0, this empties the device adapter's data list, and only when an
                // adapter exists.
                if (activity.getDevicesAdapter() != null) activity.getDevicesAdapter().getData().clear();
                activity.disableChangeView();
                SDKEngine.Companion.getINSTANCE().disconnect();
                activity.setDisconnectOlderTime(System.currentTimeMillis());
                break;
            case 2:
                // 调用MainActivity的点击事件处理方法
                MainActivityMsgCallBack.Companion.cancelWifiDialog(activity, v);
                break;
            // Any id other than 0 to 2 disconnects and opens control through the callback helper.
            default:
                // 调用MainActivity的点击事件处理方法
                MainActivityMsgCallBack.Companion.disconnectOpenControl(activity, v);
                break;
        }
    }
}
