/*
 * Runs a device task on MainActivity, chosen by action id. Ids 0 to 2 update, add or remove the
 * device in the screen's list. Id 3 shows the control screen, and any other id starts clipboard
 * notification for the device.
 */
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
     * Fixes the action to 3, which opens the control screen. The parameters come device first, the
     * reverse of the three-argument form.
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
        switch (actionId) {
            case 0:
                activity.updateDeviceList(device);
                break;
            case 1:
                activity.addDeviceToList(device);
                break;
            case 2:
                activity.removeDeviceFromList(device);
                break;
            case 3:
                MainActivityMsgCallBack.Companion.showControl(device, activity);
                break;
            // Any id outside 0 to 3 ends up here.
            default:
                MainActivityMsgCallBack.Companion.startToNotifyClipboard(device, activity);
                break;
        }
    }
}
