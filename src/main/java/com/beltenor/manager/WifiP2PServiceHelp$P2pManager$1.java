/*
 * Receiver that reacts only to this-device-changed broadcasts: it takes the device name from the
 * intent's device extra, stores it in the static SpsParser.deviceName and logs it.
 */
package com.beltenor.manager;

import com.beltenor.common.L;

import codec.SpsParser;

import kotlin.jvm.internal.Intrinsics;

public final class WifiP2PServiceHelp$P2pManager$1 extends android.content.BroadcastReceiver {
    public WifiP2PServiceHelp$P2pManager$1() {
        super();
    }

    @java.lang.Override()
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        // A null intent yields a null action, which does not match, so nothing is read.
        if (Intrinsics.areEqual(
                android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION,
                intent != null ? intent.getAction() : null)) {
            Intrinsics.checkNotNull(intent);
            android.net.wifi.p2p.WifiP2pDevice wifiP2pDevice =
                    (android.net.wifi.p2p.WifiP2pDevice) intent.getParcelableExtra(
                            android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            // Throws NullPointerException when the intent has no device extra.
            Intrinsics.checkNotNull(wifiP2pDevice);
            java.lang.String name = wifiP2pDevice.deviceName;
            // Overwrites the process-wide static on every matching broadcast, so readers see the
            // most recent name.
            SpsParser.deviceName = name;
            L.e(("WifiP2PServiceHelp->->->->3->->->my name:" + SpsParser.deviceName));
        }
    }
}
