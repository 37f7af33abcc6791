package com.beltenor.mechrevo.android.activity;

/**
 * VersionCallback Runnable实现类，作为lambda替代方案
 */
public final class VersionCallbackRunnable implements Runnable {
    public final String text;
    public final SettingActivity activity;
    public final int actionId;
    
    public VersionCallbackRunnable(String text, SettingActivity activity, int actionId) {
        this.text = text;
        this.activity = activity;
        this.actionId = actionId;
    }
    
    /**
     * The activity-first overload fixes id 2, which the default branch handles.
     */
    public VersionCallbackRunnable(SettingActivity activity, String text) {
        this.actionId = 2; // 对应showTimedMessage
        this.activity = activity;
        this.text = text;
    }
    
    @Override
    public final void run() {
        // Only 0 and 1 are explicit. Id 2 and any unknown value show the timed message.
        switch (actionId) {
            case 0: // showMessageAndHide
                SettingActivity$updateVersion$1$versionCallback$1.showMessageAndHide(activity, text);
                break;
            case 1: // showVersionDialog
                SettingActivity$updateVersion$1$versionCallback$1.showVersionDialog(activity, text);
                break;
            default: // showTimedMessage
                SettingActivity$updateVersion$1$versionCallback$1.showTimedMessage(activity, text);
                break;
        }
    }
}
