package com.beltenor.mechrevo.android.activity;

/**
 * 带int参数的Activity Runnable任务，作为lambda替代方案
 */
public final class ActivityIntArgsRunnable implements Runnable {
    public final BaseActivity activity;
    /**
     * The two ints are passed in this order. Their meaning is set by the target method.
     */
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
        // Id 0 needs a MainActivity. Every other id needs a SmartRemoteControlActivity.
        switch (actionId) {
            case 0: // MainActivity的消息回调
                MainActivityMsgCallBack.Companion.toSmartControlActivity((MainActivity) activity, firstValue, secondValue);
                break;
            default:
                SmartRemoteControlActivity$initDecoder$1.handleVideoSizeChange((SmartRemoteControlActivity) activity, firstValue, secondValue);
                break;
        }
    }
}
