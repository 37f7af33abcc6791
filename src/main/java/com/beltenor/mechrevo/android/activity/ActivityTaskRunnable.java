package com.beltenor.mechrevo.android.activity;

/**
 * Activity任务Runnable实现类，作为lambda替代方案
 */
public final class ActivityTaskRunnable implements Runnable {
    public final BaseActivity activity;
    public final int actionId;

    public ActivityTaskRunnable(BaseActivity activity, int actionId) {
        this.activity = activity;
        this.actionId = actionId;
    }

    @Override
    public final void run() {
        // Id 0 needs a SettingActivity. Any other id needs a LauncherActivity.
        switch (actionId) {
            case 0: // hideLoadingViews
                SettingActivity$updateVersion$1$versionCallback$1.hideLoadingViews((SettingActivity) activity);
                break;
            default:
                LauncherActivity.checkAgreementOrEnter((LauncherActivity)activity);
        }
    }
}
