package bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import ble.BleHolder;

import com.beltenor.bluetooth.entity.BluetoothData;
import com.beltenor.common.HexUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleAdvertScanTest {

    /** An advert whose only service UUID is the given 32 hex digits, as the air carries it (little-endian). */
    private static ScanResult advert(String address, String uuidHex) {
        byte[] uuid = HexUtil.hexStringToBytes(uuidHex);
        byte[] record = new byte[3 + 2 + 16];
        record[0] = 2; record[1] = 1; record[2] = 6;
        record[3] = 17; record[4] = 7;
        for (int i = 0; i < 16; i++) record[5 + i] = uuid[15 - i];
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("PC-" + address.substring(0, 2));
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0L);
    }

    @Test
    public void pcAdvertGivesIpPortMacOnceThenUpdates() {
        BleManager manager = BleHolder.getManager().getBleManager();
        List<String> events = new ArrayList<>();
        manager.uuidPrefix = "a6cd";
        manager.listener = new BleScanListener() {
            public void onScanResult(BluetoothData d) {
                events.add("result " + d.btName + " " + d.devIp + ":" + d.devPort + " " + d.btMac + " type" + d.devType + " ver" + d.btSdkVer + " p2p" + d.p2pFlag);
            }
            public void onScanUpdate(BluetoothData d) { events.add("update " + d.btMac); }
            public void onScanRemove(BluetoothData d) { events.add("remove " + d.btMac); }
            public void onIbenacon(String s) { events.add("ibeacon " + s); }
        };
        manager.scanFilters.add(new ScanFilter.Builder().build());
        BluetoothLeScanner scanner = (BluetoothLeScanner) manager.scanner.getValue();
        // PC ("e8"): flag 0x83, 127.0.0.1, port 56764 little-endian, mac AA:BB:CC:DD:EE:FF
        shadowOf(scanner).addScanResult(advert("11:22:33:44:55:66", "a6cde8837f000001bcddaabbccddeeff"));
        // another search type is not ours
        shadowOf(scanner).addScanResult(advert("11:22:33:44:55:67", "a6cce8837f000001bcdd010203040506"));
        // Mac ("eb"): the flag byte is not split
        shadowOf(scanner).addScanResult(advert("21:22:33:44:55:66", "a6cdeb83c0a80002102701020304050a"));

        // the first sighting of each device is a result, every later one an update
        scanner.startScan(manager.scanFilters, new ScanSettings.Builder().build(), manager.scanCallback);
        scanner.stopScan(manager.scanCallback);
        scanner.startScan(manager.scanFilters, new ScanSettings.Builder().build(), manager.scanCallback);

        Collections.sort(events);
        assertEquals(List.of(
                "result PC-11 127.0.0.1:56764 AA:BB:CC:DD:EE:FF type1 ver3 p2p1",
                "result PC-21 192.168.0.2:10000 01:02:03:04:05:0A type5 ver1 p2p-1",
                "update 01:02:03:04:05:0A",
                "update AA:BB:CC:DD:EE:FF"), events);
        BleHolder.getManager().stopBleScan();
    }
}
