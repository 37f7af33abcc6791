package com.beltenor.mechrevo.android.activity;

/**
 * Posts one of two activity actions as a Runnable; the id picks which one.
 */
public final class SmartRemoteTask implements Runnable {
    public final SmartRemoteControlActivity activity;
    public final int id;

    public SmartRemoteTask(SmartRemoteControlActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.id;
        SmartRemoteControlActivity activity = this.activity;
        // Id 0 recomputes the touch area and its scale; any other value, not only 1, finishes.
        switch (i) {
            case 0:
                activity.onConfigurationChanged(activity.getResources().getConfiguration());
                return;
            default:
                activity.finish();
                return;
        }
    }
}
