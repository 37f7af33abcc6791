/*
 * Broadcast receiver bound to one P2pDiscoverHelper that checks each Wi-Fi Direct intent's action
 * in turn and either logs it or acts on the helper's fields. A peers-changed event asks the
 * helper's manager for the peer list, with the result going to a P2pPeerListHandler built with 0
 * and the helper. A connection-changed event reads the network info. When connected, it clears
 * pcMac, busy and pendingStart and asks for connection info with the helper as listener. When
 * connecting, it sets pendingStart instead. The helper's manager, channel and flags are the state
 * shared with it.
 */
package com.beltenor.manager;

import com.beltenor.common.L;

import app.wifi.p2p.P2pDiscoverHelper;
import app.wifi.p2p.P2pPeerListHandler;

import kotlin.jvm.internal.Intrinsics;

public final class P2PDiscoverHelper$p2pBroadcastReceiver$1
        extends android.content.BroadcastReceiver {

    /**
     * Every branch reads or writes this helper's fields, so it must be non-null before the first
     * broadcast arrives.
     */
    public final P2pDiscoverHelper helper;

    public P2PDiscoverHelper$p2pBroadcastReceiver$1(P2pDiscoverHelper p2pDiscoverHelper) {
        super();
        this.helper = p2pDiscoverHelper;
    }

    @java.lang.Override()
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        // A null action matches no branch, because Intrinsics.areEqual treats null as unequal to
        // each constant; only the log line runs.
        java.lang.String action = intent.getAction();
        P2pDiscoverHelper p2pDiscoverHelper = this.helper;
        L.i(p2pDiscoverHelper.logTag, ("->Wifi_Direct action:" + action));
        // This action is matched by a literal string, not a WifiP2pManager constant; a missing
        // response extra logs as 0.
        if (Intrinsics.areEqual(
                "android.net.wifi.p2p.action.WIFI_P2P_REQUEST_RESPONSE_CHANGED", action)) {
            L.d(p2pDiscoverHelper.logTag,
                    ("->ACTION_WIFI_P2P_REQUEST_RESPONSE_CHANGED response:" +
                            intent.getIntExtra("android.net.wifi.p2p.extra.REQUEST_RESPONSE", 0)));
        } else if (Intrinsics.areEqual(
                android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION, action)) {
            // Changes to this device's own details are ignored by this receiver.
            return;
        } else if (Intrinsics.areEqual(
                android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION, action)) {
            L.i(p2pDiscoverHelper.logTag, ("->WIFI_P2P_STATE_CHANGED_ACTION:" + action));
            // A missing state extra reads as 0; the value is only logged and changes no field.
            int wifiState = intent.getIntExtra(android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_STATE, 0);
            L.i(p2pDiscoverHelper.logTag, ("->wifiState:" + wifiState));
        } else if (Intrinsics.areEqual(
                android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION, action)) {
            android.net.wifi.p2p.WifiP2pManager p2pManager = p2pDiscoverHelper.p2pManager;
            // Peer-list requests are skipped until the helper has a manager and its enabled flag
            // is true, so peer changes arriving earlier are dropped.
            if (p2pManager != null && p2pDiscoverHelper.enabled) {
                android.net.wifi.p2p.WifiP2pManager.Channel channel = p2pDiscoverHelper.channel;
                p2pManager.requestPeers(channel, new P2pPeerListHandler(0,
                        p2pDiscoverHelper));
            }
        } else if (Intrinsics.areEqual(
                android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION, action)) {
            // A missing extra defaults to STOPPED, so it logs as stopped scanning; any other value
            // logs as started scanning.
            int state = intent.getIntExtra(android.net.wifi.p2p.WifiP2pManager.EXTRA_DISCOVERY_STATE,
                    android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
            L.i(p2pDiscoverHelper.logTag,
                    ("->WIFI_P2P_DISCOVERY_CHANGED_ACTION->state:" +
                            (state == android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED ? "停止扫描" : "开始扫描")));
        } else if (Intrinsics.areEqual(
                android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION, action)) {
            android.net.wifi.p2p.WifiP2pManager p2pManager = p2pDiscoverHelper.p2pManager;
            // Without a manager the event is dropped before any extra is read, so helper fields
            // stay unchanged.
            if (p2pManager == null) {
                return;
            }
            android.net.wifi.p2p.WifiP2pInfo p2pInfo =
                    (android.net.wifi.p2p.WifiP2pInfo) intent.getParcelableExtra(
                            android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            android.net.NetworkInfo networkInfo = (android.net.NetworkInfo)
                    intent.getParcelableExtra(android.net.wifi.p2p.WifiP2pManager.EXTRA_NETWORK_INFO);
            android.net.wifi.p2p.WifiP2pGroup p2pGroupInfo =
                    (android.net.wifi.p2p.WifiP2pGroup) intent.getParcelableExtra(
                            android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
            // Throws NullPointerException if the intent lacks network info; p2pInfo and
            // p2pGroupInfo may be null and are only logged.
            Intrinsics.checkNotNull(networkInfo);
            L.e(p2pDiscoverHelper.logTag,
                    ("WIFI_P2P_CONNECTION_CHANGED_ACTION->isConnected:" + networkInfo.isConnected() + ' ' +
                            networkInfo));
            L.e(p2pDiscoverHelper.logTag,
                    ("WIFI_P2P_CONNECTION_CHANGED_ACTION->p2pInfo:" + p2pInfo));
            L.e(p2pDiscoverHelper.logTag,
                    ("WIFI_P2P_CONNECTION_CHANGED_ACTION->p2pGroupInfo:" + p2pGroupInfo));
            // Once connected, pcMac becomes empty and busy and pendingStart become false before
            // the connection-info request, so the helper's callback sees the reset flags.
            if (networkInfo.isConnected()) {
                p2pDiscoverHelper.pcMac = "";
                p2pDiscoverHelper.busy = false;
                p2pDiscoverHelper.pendingStart = false;
                android.net.wifi.p2p.WifiP2pManager.Channel channel = p2pDiscoverHelper.channel;
                if (p2pManager != null) {
                    p2pManager.requestConnectionInfo(channel, p2pDiscoverHelper);
                }
            } else {
                // A null state compares as null and does not match CONNECTING; pendingStart is set
                // only on CONNECTING and is left as it is for every other state.
                android.net.NetworkInfo.State state = networkInfo.getState();
                if (Intrinsics.areEqual(state != null ? state.name() : null,
                        android.net.NetworkInfo.State.CONNECTING.name())) {
                    p2pDiscoverHelper.pendingStart = true;
                }
            }
        }
    }
}
