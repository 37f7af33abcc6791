/*
 * Logs the lifecycle events of a BLE advertising set and, when a set starts, publishes it in the
 * static BleManager.advertisingSet field, the only state this callback shares. Each override calls
 * the superclass first, then logs the reported flag or status with this instance's hash code so
 * events from different callback objects can be told apart. MessageDispatcher later reads that
 * field to restart advertising.
 */
package bluetooth.ble;

import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;

import com.beltenor.common.L;

import logging.BleLogTag;

public final class AdvertisingCallback extends AdvertisingSetCallback {
    public AdvertisingCallback() {
    }

    @Override // android.bluetooth.le.AdvertisingSetCallback
    public void onPeriodicAdvertisingEnabled(AdvertisingSet advertisingSet, boolean z, int i) {
        super.onPeriodicAdvertisingEnabled(advertisingSet, z, i);
        L.d(BleLogTag.getTag(), "AdService->onPeriodicAdvertisingEnabled enable:" + z + " status:" + i + " hashCode:" + hashCode());
    }

    @Override // android.bluetooth.le.AdvertisingSetCallback
    public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int i, int i2) {
        super.onAdvertisingSetStarted(advertisingSet, i, i2);
        // Stored whatever status is reported, so the field always holds the most recently started
        // set and replaces any earlier one.
        BleManager.advertisingSet = advertisingSet;
        L.d(BleLogTag.getTag(), "AdService->onAdvertisingSetStarted txPower:" + i + " status:" + i2 + " hashCode:" + hashCode());
    }

    @Override // android.bluetooth.le.AdvertisingSetCallback
    public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
        super.onAdvertisingSetStopped(advertisingSet);
        L.d(BleLogTag.getTag(), "AdService->onAdvertisingSetStopped AdvertisingSet:" + advertisingSet + " hashCode:" + hashCode());
    }

    @Override // android.bluetooth.le.AdvertisingSetCallback
    public void onAdvertisingEnabled(AdvertisingSet advertisingSet, boolean z, int i) {
        super.onAdvertisingEnabled(advertisingSet, z, i);
        L.d(BleLogTag.getTag(), "AdService->onAdvertisingEnabled enable:" + z + " status:" + i + " hashCode:" + hashCode());
    }
}
