/*
 * Broadcast receiver bound to one P2pClientHelper that checks Wi-Fi Direct intents by action. When
 * the helper has a manager and ready is true, a peers-changed event requests the peer list through
 * a P2pPeerListHandler built with 1 and the helper. A connection-changed event with a connected
 * network asks for connection info, with the helper as listener. Discovery, disconnect and P2P
 * state changes are only logged, and no helper field is written here.
 */
package com.beltenor.manager;

import com.beltenor.common.L;

import app.wifi.p2p.P2pPeerListHandler;
import app.wifi.p2p.P2pClientHelper;

import kotlin.jvm.internal.Intrinsics;

public final class WifiP2PClientHelper$p2pBroadcastReceiver$1 extends android.content.BroadcastReceiver {
    /**
     * Supplies the manager, channel, ready flag and log tag read on each broadcast.
     */
    public final P2pClientHelper helper;

    public WifiP2PClientHelper$p2pBroadcastReceiver$1(P2pClientHelper wifiP2PClientHelper) {
        super();
        this.helper = wifiP2PClientHelper;
    }

    @java.lang.Override()
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        java.lang.String action = intent.getAction();
        P2pClientHelper clientHelper = helper;
        L.i(clientHelper.tag, ("->Wifi Direct action:" + action));
        // An action of null falls through all branches, since each comparison uses
        // Intrinsics.areEqual.
        if (Intrinsics.areEqual(android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION, action)) {
            android.net.wifi.p2p.WifiP2pManager manager = clientHelper.manager;
            // Peer changes are ignored until the helper is ready, so none reach the handler before
            // then.
            if (manager != null && clientHelper.ready) {
                android.net.wifi.p2p.WifiP2pManager.Channel channel = clientHelper.channel;
                manager.requestPeers(channel, new P2pPeerListHandler(1, clientHelper));
            }
        } else if (Intrinsics.areEqual(
                        android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION, action)) {
            // A missing extra defaults to STOPPED and logs as stopped scanning; every other value
            // logs as started scanning.
            int state = intent.getIntExtra(android.net.wifi.p2p.WifiP2pManager.EXTRA_DISCOVERY_STATE,
                    android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
            L.i(clientHelper.tag, ("->WIFI_P2P_DISCOVERY_CHANGED_ACTION->state:" + (state == android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED ? "停止扫描" : "开始扫描")));
        } else if (Intrinsics.areEqual(
                android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION, action)) {
            android.net.wifi.p2p.WifiP2pManager manager = clientHelper.manager;
            // With no manager the event ends here, before the network info is read.
            if (manager == null) {
                return;
            }
            android.net.NetworkInfo networkInfo =
                    (android.net.NetworkInfo) intent.getParcelableExtra(
                            android.net.wifi.p2p.WifiP2pManager.EXTRA_NETWORK_INFO);
            // Throws NullPointerException when the intent carries no network info.
            Intrinsics.checkNotNull(networkInfo);
            L.e(clientHelper.tag, ("->WIFI_P2P_CONNECTION_CHANGED_ACTION->isConnected:" + networkInfo.isConnected() + ' ' +
                    networkInfo));
            if (networkInfo.isConnected()) {
                android.net.wifi.p2p.WifiP2pManager.Channel channel = clientHelper.channel;
                if (manager != null) {
                    manager.requestConnectionInfo(channel, clientHelper);
                }
            } else if (Intrinsics.areEqual(networkInfo.getState().name(),
                    android.net.NetworkInfo.State.DISCONNECTED.name())) {
                L.e(clientHelper.tag, ("->WIFI_P2P_CONNECTION_CHANGED_ACTION->isConnected:" + networkInfo.getState().name() + ' ' +
                        networkInfo));
            }
        } else if (Intrinsics.areEqual(
                android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION, action)) {
            // A missing extra defaults to DISABLED, which logs that Wi-Fi P2P is unavailable; any
            // other value logs it as available.
            int wifiIsEnable = intent.getIntExtra(android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_STATE, android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_DISABLED);
            L.d(clientHelper.tag,
                    ("->WIFI_P2P_STATE_CHANGED_ACTION wifiIsEnable=" + (wifiIsEnable ==
                            android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_DISABLED ? "wifiP2p不可用" :
                            "wifiP2p可用")));
        }
    }
}
