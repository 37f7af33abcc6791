/*
 * Turns a click on any of several screens into one action through a single View.OnClickListener.
 * The constructor stores the owning activity and an action id. onClick casts the activity to the
 * class that the id selects, then finishes it or runs its back handler. Id 5 also closes the scan
 * screen's cancel dialog and disconnects before finishing, and ids 3, 8 and the default pass the
 * clicked view on to the handler.
 */
package com.beltenor.mechrevo.android.activity;

import android.view.View;

import com.beltenor.engine.SDKEngine;

/**
 * Activity点击事件监听器，作为lambda替代方案
 */
public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Must be an instance of the class that actionId selects in onClick. Otherwise the cast fails
     * with ClassCastException when the view is clicked, not when the listener is built.
     */
    public final BaseActivity activity;
    public final int actionId;
    
    public ActivityClickListener(BaseActivity activity, int actionId) {
        this.activity = activity;
        this.actionId = actionId;
    }
    
    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0:
                // 调用AboutActivity的点击事件处理方法
                ((AboutActivity) activity).finish();
                break;
            case 1:
                // 调用AccountSafetyActivity的点击事件处理方法
                ((AccountSafetyActivity) activity).finish();
                break;
            case 2:
                // 调用HelpAndFeedbackActivity的点击事件处理方法
                ((HelpAndFeedbackActivity) activity).finish();
                break;
            case 3: // 返回按钮
                // 调用PDFActivity的点击事件处理方法
                PDFActivity.onBackClick((PDFActivity) activity, v);
                break;
            case 4:
                // 调用ProjectionSettingsActivity的点击事件处理方法
                ((ProjectionSettingsActivity) activity).finish();
                break;
            case 5:
                ScanOrInputCodeActivity scan = (ScanOrInputCodeActivity) activity;
                // The getter is called twice and the dismiss is skipped when it returns null. The
                // dialog is closed before the disconnect and finish that follow.
                if (scan.getTcpCancelDialog() != null) scan.getTcpCancelDialog().dismiss();
                // Disconnects through the SDK engine singleton before the scan screen finishes.
                SDKEngine.Companion.getINSTANCE().disconnect();
                scan.finish();
                break;

            case 6:
                // 调用SettingActivity的点击事件处理方法
                ((SettingActivity) activity).finish();
                break;
            case 7:
                // 调用SmartClipboardActivity的点击事件处理方法
                ((SmartClipboardActivity) activity).finish();
                break;
            case 8:
                // 调用SmartControlActivity的点击事件处理方法
                SmartControlActivity.Companion.handleBackClick((SmartControlActivity) activity, v);
                break;
            case 9:
                // 调用ThemeSettingsActivity的点击事件处理方法
                ((ThemeSettingsActivity) activity).finish();
                break;
            // Catches every id outside 0 to 9, so any unlisted id reaches the WebViewFullActivity
            // cast.
            default:
                // 调用WebViewFullActivity的点击事件处理方法
                ((WebViewFullActivity) activity).onBack(v);
                break;
        }
    }
}
