/*
 * Updates SettingActivity after a version check, chosen by action id. Id 1 hides the loading views
 * and shows the version dialog, and for the "cancel_enforce" text it makes cancelling close every
 * screen. Any other id shows the text in tvMessage and restarts a 3-second delayed handler message
 * 3.
 */
package com.beltenor.mechrevo.android.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.dialog.VersionDownFailDialog;
import com.beltenor.mechrevo.android.utils.AppManager;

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
     * Fixes the action to 2. The parameters come activity first, the reverse of the three-argument
     * form.
     */
    public VersionCallbackRunnable(SettingActivity activity, String text) {
        this.actionId = 2; // 对应showTimedMessage
        this.activity = activity;
        this.text = text;
    }
    
    @Override
    public final void run() {
        // Only 1 is explicit. Ids 0, 2 and any unknown value show the timed message.
        switch (actionId) {
            case 1: // showVersionDialog
                activity.findViewById(R.id.layout_toast).setVisibility(View.GONE);
                activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                VersionDownFailDialog dialog = activity.getVersionDialog();
                // The loading views are already hidden by now, so a null dialog only skips showing
                // it.
                if (dialog == null) break;
                dialog.show();
                // Only this exact text adds the cancel callback. Cancelling then finishes every
                // screen that AppManager tracks, and then this one.
                if ("cancel_enforce".equals(text)) {
                    dialog.setOnCanCelCallBack(() -> {
                        AppManager.Companion.getInstance().finishAllActivity();
                        activity.finish();
                    });
                }
                break;
            default: // 0 showMessageAndHide, 2 showTimedMessage: the same steps
                // Empty or null text does nothing, and the progress bar stays visible.
                if (TextUtils.isEmpty(text)) break;
                activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                ((TextView) activity.findViewById(R.id.tvMessage)).setText(text);
                // Removing any pending message 3 before posting restarts the timer. With two texts
                // 1 second apart, only one message 3 is delivered, 3 seconds after the second
                // text, at 4 seconds.
                activity.getHandler().removeMessages(3);
                activity.getHandler().sendEmptyMessageDelayed(3, 3000L);
                break;
        }
    }
}
