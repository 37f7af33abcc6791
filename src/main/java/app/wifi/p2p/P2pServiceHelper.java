/*
 * Group-owner side of Wi-Fi Direct. Like the client helper, the constructor gets the system
 * manager and a main-looper channel, and both stay null if the service is missing. createGroup
 * builds a persistent 5 GHz group whose network name is "DIRECT-" followed by the configured
 * hotspot name, with the hotspot password as passphrase. The outcome goes to a
 * P2pConnectActionHandler of kind 1. Callers set groupListener, which DeviceInfoCallback later
 * reads to report the device's name and address.
 */
package app.wifi.p2p;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.L;
import com.beltenor.manager.WifiP2PServiceHelp$P2pManager$1;

import java.util.Locale;
import java.util.Random;

import callback.GroupActionListener;
import kotlin.text.Regex;

public final class P2pServiceHelper {
    public final WifiP2pManager manager;
    public final WifiP2pManager.Channel channel;

    public GroupActionListener groupListener;

    /**
     * Reading P2pHolder.helper makes this the same object that P2pHolder created.
     */
    public static final P2pServiceHelper instance = P2pHolder.helper;

    public P2pServiceHelper() {
        WifiP2pManager wifiP2pManager = (WifiP2pManager) AppConfigure.getContext().getSystemService(Context.WIFI_P2P_SERVICE);
        manager = wifiP2pManager;

        if (wifiP2pManager != null) {
            channel = wifiP2pManager.initialize(AppConfigure.getContext(), Looper.getMainLooper(), null);
        } else {
            channel = null;
        }
        new WifiP2PServiceHelp$P2pManager$1();
    }

    public final void createGroup() {

        String deviceId = AppConfigure.getDeviceId();

        String deviceIdTmp = deviceId != null ? new Regex("\\:").replace(deviceId, "") : null;

        if (deviceIdTmp != null) {
            deviceIdTmp.toUpperCase(Locale.getDefault());
        }
        String deviceIdStr = "";

        Random IDGenerator = new Random();
        for (int i = 0; i < 4; i++) {
            StringBuilder builder = new StringBuilder(deviceIdStr);

            Integer valueOf = Integer.valueOf(IDGenerator.nextInt(255));
            String onehex = String.format("%02x", valueOf);
            builder.append(onehex);
            deviceIdStr = builder.toString();
        }

        // WifiP2pConfig.Builder rejects a network name that does not begin with this prefix and
        // throws IllegalArgumentException when building.
        String deviceNameSsid = "DIRECT-" + AppConfigure.getHotName();

        String devicePasswd = String.valueOf(AppConfigure.getHotPwd());

        L.i("WifiP2PServiceHelp", "createGroup  " + deviceNameSsid);
        // Persistent mode asks the framework to keep the group's credentials for reuse, and the
        // band setting requests operation on 5 GHz.
        WifiP2pConfig.Builder configBuilder = new WifiP2pConfig.Builder()
                .setNetworkName(deviceNameSsid)
                .setPassphrase(devicePasswd)
                .enablePersistentMode(true)
                .setGroupOperatingBand(WifiP2pConfig.GROUP_OWNER_BAND_5GHZ);

        WifiP2pManager.Channel channelTmp = channel;

        // Without a channel or a manager, no group is requested and no result callback runs.
        if (channelTmp != null) {
            if (manager != null)
                manager.createGroup(channelTmp, configBuilder.build(), new P2pConnectActionHandler(1, this, (Object) channelTmp));
        }
    }
}
