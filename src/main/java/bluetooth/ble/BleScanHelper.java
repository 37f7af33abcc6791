/*
 * Owns one lazily created BleManager and stops its scan: under the manager's monitor it drops
 * pending handler work, halts the LE scanner when Bluetooth is on, and clears the listener.
 */
package bluetooth.ble;

import android.bluetooth.le.BluetoothLeScanner;

import com.beltenor.common.L;

import logging.BleLogTag;

public final class BleScanHelper {

    public BleManager manager;

    public BleScanHelper() {
        BleScanHelper.class.getSimpleName();
    }

    public final void stopBleScan() {
        BleManager bleManager = getBleManager();
        synchronized (bleManager) {
            L.d(BleLogTag.getTag(), "stopBleScan called...");
            synchronized (bleManager) {
                bleManager.handler.removeCallbacksAndMessages(null);
            }
            if (bleManager.isReady()) {
                ((BluetoothLeScanner) bleManager.scanner.getValue()).stopScan(bleManager.scanCallback);
            }
            // With no listener, ScanResultCallback skips parsing, so late results are dropped.
            bleManager.listener = null;
        }
    }

    public final BleManager getBleManager() {
        if (this.manager == null) {
            this.manager = new BleManager();
        }
        BleManager bleManager = this.manager;
        return bleManager;
    }
}
