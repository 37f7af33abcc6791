/*
 * Runs one of two connection-related tasks that need no arguments. Id 0 disconnects through the
 * SDK engine, and any other id finishes SmartRemoteControlActivity through MainActivity's message
 * callback.
 */
package com.beltenor.mechrevo.android.activity;

import com.beltenor.engine.SDKEngine;

/**
 * MainActivity Runnable任务 - 按索引组织，作为lambda替代方案
 */
public final class IndexedMainRunnable implements Runnable {
    public final int actionId;


    public IndexedMainRunnable(int actionId) {
        this.actionId = actionId;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                SDKEngine.Companion.getINSTANCE().disconnect();
                break;
            default:
                MainActivityMsgCallBack.Companion.finishSmartRemoteControlActivity();
                break;
        }
    }
}
