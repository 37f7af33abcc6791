/*
 * Client side of Wi-Fi Direct. The constructor gets the system WifiP2pManager and a channel bound
 * to the main looper. Both stay null when the service is unavailable, which is why each request is
 * guarded on the manager. discoverPeers starts a scan, connect asks to join a device as client,
 * and onConnectionInfoAvailable requests group details once a group has formed. The results arrive
 * in P2pActionListener, P2pConnectActionHandler and P2pGroupInfoHandler, which are given this
 * helper as owner and read its tag, manager and channel.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.beltenor.bluetooth.entity.BluetoothData;
import com.beltenor.common.AppConfigure;
import com.beltenor.common.L;
import com.beltenor.manager.WifiP2PClientHelper$p2pBroadcastReceiver$1;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class P2pClientHelper implements WifiP2pManager.ConnectionInfoListener {

    public BluetoothData pendingDialog;
    public final String tag = "WifiP2PClientHelper";
    /**
     * Logged by discoverPeers as the server address; nothing in this class compares against it.
     */
    public final String serverMac = "02:00:00:00:00:00";
    public static final int STATE_NONE = 0;

    public final WifiP2pManager manager;

    public final WifiP2pManager.Channel channel;

    public final Object lock = new Object();

    public final ArrayList peers = new ArrayList();
    public WifiP2pDevice thisDevice;
    public boolean ready = true;
    public boolean connecting;

    static {
        // Reading the field loads P2pConstants together with this class
        int state = P2pConstants.DEFAULT_STATE;
    }

    public P2pClientHelper() {
        WifiP2pManager wifiP2pManager = (WifiP2pManager) AppConfigure.getContext().getSystemService("wifip2p");
        manager = wifiP2pManager;
        if (wifiP2pManager != null) {
            channel = wifiP2pManager.initialize(AppConfigure.getContext(), Looper.getMainLooper(), null);
        } else {
            channel = null;
        }
        // Builds the broadcast receiver with this helper as its owner; no reference to it is kept
        // here.
        new WifiP2PClientHelper$p2pBroadcastReceiver$1(this);
    }

    /**
     * The match ignores case, so "AA:bb" and "aa:BB" give true. If either value is null or empty,
     * the result is false and both values are logged.
     */
    public final boolean isSameDevice(String pcMac, String thisMac) {
        boolean same = false;
        if (!TextUtils.isEmpty(pcMac) && !TextUtils.isEmpty(thisMac)) {
            if (pcMac.equalsIgnoreCase(thisMac)) {
                same = true;
            }
        } else {
            L.e(tag, "->checkCurrentP2p=false pcMac:" + pcMac + " thisMac:" + thisMac);
        }
        return same;
    }

    public final void connect(final String text) {
        WifiP2pConfig wifiP2pConfig = new WifiP2pConfig();
        // The target address is lowercased with the default locale before it is used; a null text
        // throws here.
        String lowerCase = text.toLowerCase(Locale.getDefault());

        wifiP2pConfig.deviceAddress = lowerCase;
        // A group-owner intent of 0 is the lowest inclination to become group owner. WPS setup 0
        // is push-button configuration.
        wifiP2pConfig.groupOwnerIntent = 0;
        wifiP2pConfig.wps.setup = 0;


        L.e(tag, "manager=" + (manager == null));

        // Set before the request, so it becomes true even when there is no manager and nothing is
        // sent.
        connecting = true;

        if (manager != null)
            manager.connect(this.channel, wifiP2pConfig, new P2pConnectActionHandler(0, this, text));
    }


    public final void discoverPeers() {
        L.i(tag, "->discover->ser_p2p_mac:" + serverMac);

        // On API 33 and above, when channel-constrained discovery is supported, only the social
        // channels are scanned (listener type 0). Otherwise, including on older APIs, a full peer
        // discovery runs (listener type 1).
        if (Build.VERSION.SDK_INT >= 33) {
            if (manager != null && manager.isChannelConstrainedDiscoverySupported()) {
                if (manager != null) {
                    // Throws when the manager exists but no channel was created.
                    Intrinsics.checkNotNull(channel);
                    manager.discoverPeersOnSocialChannels(channel, new P2pActionListener(this, 0));
                }
                return;
            }
        }
        if (manager != null)
            manager.discoverPeers(channel, new P2pActionListener(this, 1));
    }

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        // With null info or no group formed yet, no group details are requested.
        if (wifiP2pInfo != null && wifiP2pInfo.groupFormed) {
            if (manager != null)
                manager.requestGroupInfo(channel, new P2pGroupInfoHandler(1, this, wifiP2pInfo));

        }
    }


}
