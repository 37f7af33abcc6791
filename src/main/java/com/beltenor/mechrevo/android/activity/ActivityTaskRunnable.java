/*
 * Runs one of two UI tasks on an activity. Id 0 hides the toast layout and progress bar. Any other
 * id makes a LauncherActivity either open MainActivity or show the agreement.
 */
package com.beltenor.mechrevo.android.activity;

import android.content.Intent;
import android.view.View;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.mechrevo.android.R;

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
        switch (actionId) {
            case 0: // hideLoadingViews
                // Works on any BaseActivity whose layout contains both views. Each lookup result
                // is used directly, with no null check.
                activity.findViewById(R.id.layout_toast).setVisibility(View.GONE);
                activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                break;
            default:
                LauncherActivity launcher = (LauncherActivity) activity;
                // The flag defaults to false, so while no value is stored the agreement is shown
                // instead of opening MainActivity.
                if (PreferenceUtils.INSTANCE.getBoolean("is_show_agreement", false)) {
                    launcher.startActivity(new Intent(launcher, MainActivity.class));
                } else {
                    launcher.showAgreement();
                }
        }
    }
}
