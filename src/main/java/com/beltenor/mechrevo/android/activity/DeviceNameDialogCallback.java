/*
 * Serves as two callbacks for the device-name screens. onItemClick passes the tapped permission
 * item to MainActivity. onConfirming acts on the set-name dialog's result for
 * ProjectionSettingsActivity (id 1) or SettingActivity (other ids). A confirm passes the name on
 * to AppConfigure.boundResult. Otherwise an empty name only shows a toast, and a changed name
 * updates the label, the screen's stored name, AppConfigure and the SDK engine.
 */
package com.beltenor.mechrevo.android.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltenor.common.AppConfigure;
import com.beltenor.engine.SDKEngine;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.dialog.SetDeviceNameDialog;
import com.beltenor.mechrevo.android.entity.PermissionEntity;
import com.beltenor.mechrevo.android.viewModel.view.CustomToast;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * 设备名称对话框回调，作为lambda替代方案
 */
public final class DeviceNameDialogCallback implements OnItemClickListener, SetDeviceNameDialog.onDialogClick {
    public final BaseActivity activity;
    public final int actionId;

    public DeviceNameDialogCallback(BaseActivity activity, int actionId) {
        this.activity = activity;
        this.actionId = actionId;
    }

    /**
     * Ignores actionId. The activity must be a MainActivity and the tapped item must be a
     * PermissionEntity.
     */
    @Override
    public final void onItemClick(BaseQuickAdapter<?, ?> info, View v, int pos) {
        // 调用MainActivity的点击事件处理方法
        ((MainActivity) activity).onCheckOrOpenPermission((PermissionEntity) info.getItem(pos));
    }

    @Override
    public final void onConfirming(String deviceName, boolean isConfirm) {
        // Only id 1 selects ProjectionSettingsActivity, which also shows the MAC. Id 0 and every
        // other value go to SettingActivity. Both then do the same.
        if (isConfirm) {
            if (actionId == 1) ((TextView) activity.findViewById(R.id.tvMacSet)).setText(deviceName);
            // Called for every id, after the optional MAC label update.
            AppConfigure.boundResult(deviceName);
        } else if (TextUtils.isEmpty(deviceName)) {
            CustomToast.Companion.getInstance().showToastShort(activity.getString(R.string.txt_please_device_name));
        } else if (!deviceName.equals(actionId == 1 ? ((ProjectionSettingsActivity) activity).getDeviceName()
                : ((SettingActivity) activity).getDeviceName())) {
            ((TextView) activity.findViewById(R.id.tvDeviceName)).setText(deviceName);
            // Only reached when the name differs from the one the screen holds, so entering the
            // same name again shows no success toast. The screen's field is set before
            // AppConfigure and the engine are told.
            if (actionId == 1) ((ProjectionSettingsActivity) activity).setDeviceName(deviceName);
            else ((SettingActivity) activity).setDeviceName(deviceName);
            AppConfigure.setBtName(deviceName);
            SDKEngine.Companion.getINSTANCE().updateDeviceName();
            CustomToast.Companion.getInstance().showToastShort(activity.getString(R.string.txt_modification_device_name_success));
        }
    }
}
