package com.beltenor.mechrevo.android.activity;

import com.beltenor.engine.entity.Device;

/**
 * 设备任务Runnable，作为lambda替代方案
 */
public final class DeviceTaskRunnable implements Runnable {
    public final MainActivity activity;
    public final Device device;
    public final int actionId;

    /**
     * Passing the device first selects this overload, which fixes the action at 3
     * (showSmartControlView).
     */
    public DeviceTaskRunnable(Device device, MainActivity activity) {
        this.actionId = 3;
        this.device = device;
        this.activity = activity;
    }
    
    public DeviceTaskRunnable(MainActivity activity, Device device, int actionId) {
        this.activity = activity;
        this.device = device;
        this.actionId = actionId;
    }
    
    @Override
    public final void run() {
        // Ids 0 to 3 are mapped. Any other id creates the clipboard notification.
        switch (actionId) {
            case 0:
                MainActivity.updateDeviceList(device, activity);
                break;
            case 1:
                MainActivity.addDeviceToList(device, activity);
                break;
            case 2:
                MainActivity.removeDeviceFromList(device, activity);
                break;
            case 3:
                MainActivity$msgCallBack$1.showSmartControlView(device, activity);
                break;
            default:
                MainActivity$msgCallBack$1.createClipboardNotification(device, activity);
                break;
        }
    }
}
