/*
 * Forwards Handler messages to a handler owned by the activity. Id 0 uses MainActivity's view
 * handler and any other id uses SettingActivity's handler.
 */
package com.beltenor.mechrevo.android.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Activity消息回调，作为lambda替代方案
 */
public final class ActivityMessageCallback implements Handler.Callback {
    public final BaseActivity activity;
    public final int actionId;
    
    public ActivityMessageCallback(BaseActivity activity, int actionId) {
        this.activity = activity;
        this.actionId = actionId;
    }
    
    @Override
    public final boolean handleMessage(Message msg) {
        switch (actionId) {
            case 0: // MainActivity的消息处理
                ((MainActivity) activity).getHandlerView().dispatchMessage(msg);
                // Returning false means the message is not marked as consumed, so the Handler's
                // own handleMessage still runs after the forward.
                return false;
            default: // SettingActivity的消息处理
                ((SettingActivity) activity).getHandler().dispatchMessage(msg);
                return false;
        }
    }
}
