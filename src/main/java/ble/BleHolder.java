package ble;

import bluetooth.ble.BleScanHelper;

/**
 * Holds the single BleScanHelper, built when this class first loads.
 */
public abstract class BleHolder {

    private static final BleScanHelper manager = new BleScanHelper();

    public static BleScanHelper getManager() {
        return manager;
    }
}
