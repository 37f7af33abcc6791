/*
 * Runs a task that carries one Serializable value, cast by action id. Id 0 passes a String to
 * MainActivity's version callback with code 4. Any other id passes an ArrayList to
 * SmartControlActivity's Bluetooth pairing list.
 */
package com.beltenor.mechrevo.android.activity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 可序列化有效负载Runnable任务，作为lambda替代方案
 */
public final class SerializablePayloadRunnable implements Runnable {
    public final BaseActivity activity;
    public final Serializable payload;
    public final int actionId;

    public SerializablePayloadRunnable(BaseActivity activity, Serializable payload, int actionId) {
        this.activity = activity;
        this.payload = payload;
        this.actionId = actionId;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                // A new VersionCallbackListener is built for each run. The payload must be a
                // String or null, otherwise the cast throws.
                new VersionCallbackListener((MainActivity) activity).versionCallback(4, (String) payload);
                break;
            default:
                // The raw ArrayList cast does not check element types, so a wrong element type
                // only fails later, where the elements are used.
                SmartControlActivity.BtPairCallback.Companion.showBtPairList((SmartControlActivity) activity, (ArrayList) payload);
                break;
        }
    }
}
