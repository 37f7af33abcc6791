package com.beltenor.mechrevo.android;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * The phone's Wi-Fi P2P radio for the tests: Robolectric's shadow leaves these calls to the
 * framework, which fails on its channel. Discovery finds no peers; each action succeeds.
 * Registered for every test in robolectric.properties.
 */
@Implements(WifiP2pManager.class)
public class ShadowP2pManager extends ShadowWifiP2pManager {
    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        if (listener != null) listener.onSuccess();
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        if (listener != null) listener.onSuccess();
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        if (listener != null) listener.onSuccess();
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener listener) {
        if (listener != null) listener.onPeersAvailable(new WifiP2pDeviceList());
    }
}
