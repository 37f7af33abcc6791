package app.screen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltenor.common.L;

/**
 * Screen on/off receiver of the capture services (type 2 ScreenRecordService, 3
 * ScreenRecordService_sys). It reports the screen state through the recording callback's
 * screen_change: 3 when the screen goes off; 4 when it comes on, then 5 if the device is secure
 * and locked, otherwise 6; 6 when the user unlocks.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    public final int type;
    public final Service service;

    public ScreenStateReceiver(int type, Service service) {
        this.type = type;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        L.i(type == 2 ? "ScreenRecordService" : "ScreenRecordService_sys", "screen state:" + action);
        ScreenRecordCallback callback = ScreenRecordManager.getInstance().callback;
        if (callback == null || action == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            callback.screen_change(3);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            callback.screen_change(4);
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager.isDeviceSecure() && keyguardManager.isDeviceLocked()) {
                callback.screen_change(5);
            } else {
                callback.screen_change(6);
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            callback.screen_change(6);
        }
    }
}
