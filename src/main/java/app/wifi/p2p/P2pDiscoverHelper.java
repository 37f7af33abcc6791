/*
 * Holds the WifiP2pManager and Channel that this device uses to find peers and connect, along with
 * state flags that the handler classes in this package read and write. doDiscovery and
 * stopDiscovery send discoverPeers and stopPeerDiscovery, whose results come back to
 * P2pActionResultHandler types 0 and 1. disconnect clears pcMac, stops discovery and cancels any
 * connection through a type 2 P2pCancelConnectHandler that does not restart. When a formed group
 * is reported, the group info goes to a type 0 P2pGroupInfoHandler, which passes the owner's
 * address on to callback.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.beltenor.common.AppConfigure;
import com.beltenor.manager.P2PDiscoverHelper$p2pBroadcastReceiver$1;

import callback.P2pEventListener;

import java.util.ArrayList;

public final class P2pDiscoverHelper implements WifiP2pManager.ConnectionInfoListener {
    public boolean busy;
    public final WifiP2pManager.Channel channel;
    public P2pEventListener callback;
    public final P2PDiscoverHelper$p2pBroadcastReceiver$1 broadcastReceiver;
    public static final P2pDiscoverHelper sharedInstance = P2pHelperHolder.sharedHelper;
    public final String logTag;
    public boolean pendingStart;
    public final ArrayList peers;
    public boolean discoveryActive;
    public final String serverMac;
    public final WifiP2pManager p2pManager;
    public String pcMac;
    public boolean enabled;
    public final Object lock;
    public volatile boolean isExit;
    public boolean isMatched;

    public P2pDiscoverHelper() {
        // The service may be missing on some devices. Then both manager and channel are null, and
        // every request below is skipped by its manager null check.
        WifiP2pManager systemService = (WifiP2pManager) AppConfigure.getContext().getSystemService("wifip2p");
        this.p2pManager = systemService;
        // The channel is bound to the main looper, so every listener passed with it is called back
        // on the main thread.
        this.channel = systemService == null ? null : systemService.initialize(AppConfigure.getContext(), Looper.getMainLooper(), null);
        this.logTag = "P2PDiscoverHelper";
        this.serverMac = "02:00:00:00:00:00";
        this.lock = new Object();
        this.peers = new ArrayList();
        this.enabled = true;
        this.pcMac = "";
        this.broadcastReceiver = new P2PDiscoverHelper$p2pBroadcastReceiver$1(this);
    }

    public final void disconnect() {
        // With pcMac empty, P2pPeerListHandler stops matching peers against it.
        this.pcMac = "";
        this.stopDiscovery();
        WifiP2pManager manager = this.p2pManager;
        if(manager != null) {
            manager.cancelConnect(this.channel, new P2pCancelConnectHandler(this, false, 2));
        }
    }

    @Override  // android.net.wifi.p2p.WifiP2pManager$ConnectionInfoListener
    public final void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        // Group info is only requested once a group exists; null info or an unformed group is
        // ignored.
        if(wifiP2pInfo != null && wifiP2pInfo.groupFormed) {
            WifiP2pManager manager = this.p2pManager;
            if(manager != null) {
                manager.requestGroupInfo(this.channel, new P2pGroupInfoHandler(0, this, wifiP2pInfo));
            }
        }
    }

    /**
     * Lets the broadcast receiver act on peer changes again.
     */
    public final void ensureBleReceiver() {
        this.enabled = true;
    }

    /**
     * Starts peer discovery; its result comes back to a type 0 P2pActionResultHandler.
     */
    public final void doDiscovery() {
        this.discoveryActive = true;
        WifiP2pManager manager = this.p2pManager;
        if(manager != null) {
            manager.discoverPeers(this.channel, new P2pActionResultHandler(this, 0));
        }
    }

    /**
     * The flag is cleared before the request, so it reads false even if the stop later fails.
     */
    public final void stopDiscovery() {
        this.discoveryActive = false;
        WifiP2pManager manager = this.p2pManager;
        if(manager != null) {
            manager.stopPeerDiscovery(this.channel, new P2pActionResultHandler(this, 1));
        }
    }
}
