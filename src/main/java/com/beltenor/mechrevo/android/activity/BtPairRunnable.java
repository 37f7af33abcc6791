/*
 * Runs one of two steps of SmartControlActivity's Bluetooth pairing callback on the given
 * activity. Id 0 shows the control as opened, and any other id resets the connect button.
 */
package com.beltenor.mechrevo.android.activity;

/**
 * 蓝牙配对Runnable任务，作为lambda替代方案
 */
public final class BtPairRunnable implements Runnable {
    public final SmartControlActivity activity;
    public final int actionId;
    
    public BtPairRunnable(SmartControlActivity activity, int actionId) {
        this.activity = activity;
        this.actionId = actionId;
    }
    
    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                SmartControlActivity.BtPairCallback.Companion.showControlOpened(activity);
                break;
            default:
                SmartControlActivity.BtPairCallback.Companion.resetConnectButton(activity);
                break;
        }
    }
}
