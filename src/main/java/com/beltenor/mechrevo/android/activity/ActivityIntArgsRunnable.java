/*
 * Runs a two-int task on an activity, chosen by action id. Id 0 passes both ints to MainActivity's
 * route to the smart control screen. Any other id treats them as a video width and height for
 * SmartRemoteControlActivity, stores them, and picks the matching screen orientation.
 */
package com.beltenor.mechrevo.android.activity;

import android.content.pm.ActivityInfo;

/**
 * 带int参数的Activity Runnable任务，作为lambda替代方案
 */
public final class ActivityIntArgsRunnable implements Runnable {
    public final BaseActivity activity;
    public final int firstValue;
    public final int secondValue;
    public final int actionId;

    public ActivityIntArgsRunnable(BaseActivity activity, int firstValue, int secondValue, int actionId) {
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.actionId = actionId;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: // MainActivity的消息回调
                MainActivityMsgCallBack.Companion.toSmartControlActivity((MainActivity) activity, firstValue, secondValue);
                break;
            default:
                SmartRemoteControlActivity remote = (SmartRemoteControlActivity) activity;
                remote.setVideo_width(firstValue);
                remote.setVideo_height(secondValue);
                // The test is strict. For 1920 by 1080 the result is landscape, for 720 by 1280 it
                // is portrait, and a square 1080 by 1080 also gets portrait.
                int orientation = firstValue > secondValue
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                // The orientation is only requested when it differs, so an unchanged size does not
                // request it again.
                if (remote.getRequestedOrientation() != orientation) {
                    remote.setRequestedOrientation(orientation);
                }
                // Called directly with the current configuration, so the activity's configuration
                // handling runs with the newly stored size even when the orientation stayed the
                // same.
                remote.onConfigurationChanged(remote.getResources().getConfiguration());
                break;
        }
    }
}
