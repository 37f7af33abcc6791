package com.beltenor.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import ble.BleHolder;

import com.beltenor.common.HexUtil;
import com.beltenor.engine.entity.Device;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.engine.util.NSDClient;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.activity.MainActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A PC's BLE advert and an NSD service fill the main screen's device list; a repeated advert updates its row. */
@RunWith(RobolectricTestRunner.class)
public class PcDiscoveryTest {

    /** A PC advert (search type a6cd, "e8"): 127.0.0.1, the given little-endian port hex, mac AA:BB:CC:DD:EE:FF. */
    private static ScanResult advert(String portHex) {
        byte[] uuid = HexUtil.hexStringToBytes("a6cde8837f000001" + portHex + "aabbccddeeff");
        byte[] record = new byte[3 + 2 + 16];
        record[0] = 2; record[1] = 1; record[2] = 6;
        record[3] = 17; record[4] = 7;
        for (int i = 0; i < 16; i++) record[5 + i] = uuid[15 - i];
        android.bluetooth.BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(device).setName("Desk PC");
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0L);
    }

    /** What the scanner hears during the app's running scan. */
    private static void advertise(BluetoothLeScanner scanner, ScanResult advert) {
        for (ScanCallback scan : shadowOf(scanner).getScanCallbacks()) scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
    }

    private static List<String> rows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        for (Device d : main.getDevicesAdapter().getData()) rows.add(d.btName + " " + d.getDevIp() + ":" + d.getDevPort());
        return rows;
    }

    @Test
    public void advertAndNsdServiceBecomeRows() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        AppHost host = new AppHost(EngineServer.class);
        shadowOf(host.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the phone is on Wi-Fi: the system holds that as a sticky broadcast
        host.app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        MainActivity main = (MainActivity) host.mainScreen();
        host.run(500);

        BluetoothLeScanner scanner = (BluetoothLeScanner) BleHolder.getManager().getBleManager().scanner.getValue();
        advertise(scanner, advert("bcdd"));
        host.run(500);
        assertEquals(List.of("Desk PC 127.0.0.1:56764"), rows(main));

        // the same PC again on another port: its row is updated, not doubled
        advertise(scanner, advert("bcde"));
        host.run(500);
        assertEquals(List.of("Desk PC 127.0.0.1:57020"), rows(main));

        // a PC announced over NSD
        NsdManager nsd = host.app.getSystemService(NsdManager.class);
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("Lab PC");
        info.setServiceType(NSDClient.SERVICE_TYPE);
        for (NsdManager.DiscoveryListener l : shadowOf(nsd).getDiscoveryListeners(NSDClient.SERVICE_TYPE)) l.onServiceFound(info);
        host.run(50);
        info.setHost(InetAddress.getByName("127.0.0.1"));
        info.setPort(56800);
        info.setAttribute("mac", "01:02:03:04:05:06");
        info.setAttribute("devType", "1");
        for (NsdManager.ResolveListener l : shadowOf(nsd).getResolveListeners(info)) l.onServiceResolved(info);
        host.run(500);
        assertEquals(List.of("Desk PC 127.0.0.1:57020", "Lab PC 127.0.0.1:56800"), rows(main));
    }
}
