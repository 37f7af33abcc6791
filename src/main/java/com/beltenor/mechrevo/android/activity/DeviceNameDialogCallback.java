package com.beltenor.mechrevo.android.activity;

import android.view.View;

import com.beltenor.mechrevo.android.dialog.SetDeviceNameDialog;

import w3.e_2;

/**
 * 设备名称对话框回调，作为lambda替代方案
 */
public final class DeviceNameDialogCallback implements z3.d_2, SetDeviceNameDialog.onDialogClick {
    /**
     * One object serves both interfaces. The actionId only matters for onConfirming.
     */
    public final BaseActivity activity;
    public final int actionId;

    public DeviceNameDialogCallback(BaseActivity activity, int actionId) {
        this.activity = activity;
        this.actionId = actionId;
    }

    /**
     * Ignores actionId and always casts to MainActivity.
     */
    @Override
    public final void a(e_2 info, View v, int pos) {
        // 调用MainActivity的点击事件处理方法
        MainActivity.onPermissionItemClick((MainActivity) activity, info, v, pos);
    }

    @Override
    public final void onConfirming(String deviceName, boolean isConfirm) {
        switch (actionId) {
            // Only id 1 selects ProjectionSettingsActivity. Id 0 and every other value go to
            // SettingActivity.
            default: // SettingActivity的确认回调
                SettingActivity.onDeviceNameResult((SettingActivity) activity, deviceName, isConfirm);
                break;
            case 1: // ProjectionSettingsActivity的确认回调
                ProjectionSettingsActivity.onBtNameResult((ProjectionSettingsActivity) activity, deviceName, isConfirm);
                break;
        }
    }
}
