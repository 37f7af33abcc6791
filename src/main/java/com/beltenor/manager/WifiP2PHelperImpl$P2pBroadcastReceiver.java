/*
 * Receiver with no helper reference that logs each Wi-Fi Direct action under a fixed prefix and
 * then switches on the action string.
 */
package com.beltenor.manager;

import com.beltenor.common.L;

public final class WifiP2PHelperImpl$P2pBroadcastReceiver extends android.content.BroadcastReceiver {
    public WifiP2PHelperImpl$P2pBroadcastReceiver() {
        super();
    }

    @java.lang.Override()
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        java.lang.String action = intent.getAction();
        L.i("WifiP2PHelper->Wifi Direct action:" + action);
        // Switching on a null String would throw NullPointerException, so a null action skips the
        // switch after logging.
        if (action != null) {
            // Actions not listed as cases fall out of the switch with nothing done beyond the log.
            switch (action) {
                case android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                    throw null;
                case android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION:
                    intent.getIntExtra(android.net.wifi.p2p.WifiP2pManager.EXTRA_DISCOVERY_STATE, android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
                    break;
                case android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                    throw null;
            }
        }
    }
}
