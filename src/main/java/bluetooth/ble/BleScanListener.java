/*
 * Receives parsed scan results: first sightings, repeats of a known btMac, removals and beacon
 * ids.
 */
package bluetooth.ble;

import com.beltenor.bluetooth.entity.BluetoothData;

public interface BleScanListener {

    void onScanResult(BluetoothData data);

    void onScanUpdate(BluetoothData data);

    void onScanRemove(BluetoothData data);

    void onIbenacon(String str);
}
