/*
 * Receives this device's own Wi-Fi P2P details from requestDeviceInfo and logs the name and
 * address under the discover helper's tag. When a device is present, it passes both to
 * nameListener.onP2PName. A null device is logged with null fields and not passed on. nameListener
 * is called without a null check, so it must be set whenever a device arrives.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.beltenor.common.L;

import callback.P2pEventListener;

public final class P2pDeviceInfoHandler implements WifiP2pManager.DeviceInfoListener { @Override
    public final void onDeviceInfoAvailable(WifiP2pDevice wifiP2pDevice) {
        StringBuilder builder = new StringBuilder();
        builder.append("deviceName=");
        String address = null;
        builder.append((wifiP2pDevice == null ? null : wifiP2pDevice.deviceName));
        builder.append(" ,deviceAddress=");
        if(wifiP2pDevice != null) {
            address = wifiP2pDevice.deviceAddress;
        }
        builder.append(address);
        L.e(helper.logTag, builder.toString());
        if(wifiP2pDevice != null) {
            String deviceName = wifiP2pDevice.deviceName;
            String deviceAddress = wifiP2pDevice.deviceAddress;
            nameListener.onP2PName(deviceName, deviceAddress);
        }
    }

    public P2pDeviceInfoHandler(P2pDiscoverHelper helper, P2pEventListener nameListener) {
        this.helper = helper;
        this.nameListener = nameListener;
    }

    public final P2pDiscoverHelper helper;
    public final P2pEventListener nameListener;
}
