/*
 * Receives the local Wi-Fi Direct device's details and passes its name and address to a
 * group-creation listener. The kind field selects the mode. With kind 0, arg is a
 * GroupActionListener supplied directly, and both name and address are logged. With any other
 * kind, arg is a P2pServiceHelper whose groupListener is read when the callback fires; if that
 * listener is null, nothing is reported. In both modes, a null device, name or address makes the
 * Kotlin null checks throw before createGroupSuccess runs.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.beltenor.common.L;

import callback.GroupActionListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * The runtime type of arg must match the branch that kind selects, or the cast throws
 * ClassCastException.
 */
public final class DeviceInfoCallback implements WifiP2pManager.DeviceInfoListener {
    public final int kind;
    public final Object arg;

    public DeviceInfoCallback(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void onDeviceInfoAvailable(WifiP2pDevice wifiP2pDevice) {
        int i = this.kind;
        Object obj = this.arg;
        switch (i) {
            case 0:
                GroupActionListener groupActionListener = (GroupActionListener) obj;
                // Throws if the listener handed to the constructor was null.
                Intrinsics.checkNotNullParameter(groupActionListener, "$groupActionListener");
                StringBuilder message = new StringBuilder("WifiP2PServiceHelp deviceName=");
                message.append(wifiP2pDevice != null ? wifiP2pDevice.deviceName : null);
                message.append("  mac=");
                message.append(wifiP2pDevice != null ? wifiP2pDevice.deviceAddress : null);
                L.e(message.toString());

                String name = wifiP2pDevice != null ? wifiP2pDevice.deviceName : null;
                Intrinsics.checkNotNull(name);

                String mac = wifiP2pDevice != null ? wifiP2pDevice.deviceAddress : null;
                Intrinsics.checkNotNull(mac);

                groupActionListener.createGroupSuccess(name, mac);

                return;
            default:
                P2pServiceHelper p2pServiceHelper = (P2pServiceHelper) obj;
                Intrinsics.checkNotNullParameter(p2pServiceHelper, "this$0");

                StringBuilder message2 = new StringBuilder("WifiP2PServiceHelp deviceName=");

                message2.append(wifiP2pDevice != null ? wifiP2pDevice.deviceName : null);

                L.e(message2.toString());

                // The listener is read at callback time, so one set after the request was issued
                // is still used.
                GroupActionListener groupActionListener2 = p2pServiceHelper.groupListener;

                if (groupActionListener2 != null) {
                    String name2 = wifiP2pDevice != null ? wifiP2pDevice.deviceName : null;
                    Intrinsics.checkNotNull(name2);

                    // The device cannot be null here, because the check on the name just above
                    // would already have thrown.
                    String mac2 = wifiP2pDevice.deviceAddress;
                    Intrinsics.checkNotNull(mac2);

                    groupActionListener2.createGroupSuccess(name2, mac2);
                }
                break;
        }
    }
}
