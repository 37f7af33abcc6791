/*
 * Runs a MainActivity task chosen by action id. Ids 0 and 1 both show the share-send view, id 2
 * runs the disconnect click, and any other id exits the app through VersionCallbackListener.
 */
package com.beltenor.mechrevo.android.activity;

/**
 * MainActivity Runnable任务，作为lambda替代方案
 */
public final class MainActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int actionId;
    
    public MainActivityRunnable(int actionId, MainActivity activity) {
        this.activity = activity;
        this.actionId = actionId;
    }
    
    @Override
    public final void run() {
        switch (actionId) {
            // Ids 0 and 1 do exactly the same thing.
            case 0:
                activity.showShareSendView();
                break;
            case 1:
                activity.showShareSendView();
                break;
            case 2:
                MainActivityMsgCallBack.Companion.disConnectClick(activity);
                break;
            default:
                VersionCallbackListener.Companion.exitApp(activity);
                break;
        }
    }
}
