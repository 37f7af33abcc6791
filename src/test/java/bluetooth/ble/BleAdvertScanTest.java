package bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import ble.BleHolder;

import com.beltenor.common.HexUtil;
import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.EngineConstants;
import com.beltenor.engine.entity.Device;
import com.beltenor.engine.server.EngineServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    private static List<String> devices() {
        List<String> found = new ArrayList<>();
        for (Device d : EngineConstants.INSTANCE.getDeviceMap().values()) {
            found.add(d.btName + " " + d.getDevIp() + ":" + d.getDevPort() + " " + d.btMac + " type" + d.getDevType() + " ver" + d.getBtSDKVer());
        }
        return found;
    }

    @Test
    public void pcAdvertsBecomeDevices() {
        PreferenceUtils.INSTANCE.init("OMUIEnjoy");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeScanner scanner = (BluetoothLeScanner) BleHolder.getManager().getBleManager().scanner.getValue();
        // PC ("e8"): flag 0x83, 127.0.0.1, port 56764 little-endian, mac AA:BB:CC:DD:EE:FF
        shadowOf(scanner).addScanResult(advert("11:22:33:44:55:66", "a6cde8837f000001bcddaabbccddeeff"));
        // another search type is not ours
        shadowOf(scanner).addScanResult(advert("11:22:33:44:55:67", "a6cce8837f000001bcdd010203040506"));
        // Mac ("eb"): the flag byte is not split
        shadowOf(scanner).addScanResult(advert("21:22:33:44:55:66", "a6cdeb83c0a80002102701020304050a"));

        EngineServer server = Robolectric.buildService(EngineServer.class).create().get();
        server.startScanBt();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> found = devices();
        found.sort(null);
        assertEquals(List.of(
                "PC-11 127.0.0.1:56764 AA:BB:CC:DD:EE:FF type1 ver3",
                "PC-21 192.168.0.2:10000 01:02:03:04:05:0A type5 ver1"), found);
    }
}
