/*
 * Holds BLE scan state shared with ScanResultCallback and BleScanHelper: the lazily resolved
 * adapter and LE scanner, the parsing callback, the device map, a scratch buffer and a handler.
 * The callback reads uuidPrefix, listener and buffer and fills devices, while the helper creates
 * the manager and stops scans.
 */
package bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.ParcelUuid;

import ble.BleHolder;

import com.beltenor.common.L;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;

import logging.BleLogTag;

public final class BleManager {

    public static final Lazy logger;
    public final Lazy adapter;

    static {
        new BleLogTag();
        logger = LazyKt.lazy(BleLogTag::getTag);
    }

    public String uuidPrefix = "a6cc";
    /**
     * Keyed by btMac and written only under lock; putting a known key again replaces the value but
     * keeps its first-seen position.
     */
    public final LinkedHashMap devices = new LinkedHashMap();
    public final ArrayList<ScanFilter> scanFilters = new ArrayList<>();

    public static AdvertisingSet advertisingSet;

    public final Object lock;
    public final Runnable scanStopTask;
    public final Handler handler;

    public final ScanResultCallback scanCallback;


    public final Lazy scanner = LazyKt.lazy(() -> getAdapter().getBluetoothLeScanner());


    public BleScanListener listener;


    public final ByteBuffer buffer;


    public BleManager() {
        L.e(BleLogTag.getTag(), "init-----------");

        this.adapter = LazyKt.lazy(BluetoothAdapter::getDefaultAdapter);
        new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000180f-0000-1000-8000-00805f9b34fb")).build();
        new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        this.scanCallback = new ScanResultCallback(this);
        this.lock = new Object();
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one.
        Handler handler = new Handler();
        this.scanStopTask = () -> BleHolder.getManager().stopBleScan();
        this.handler = handler;
        this.buffer = ByteBuffer.allocate(100);
        new Handler(new MessageDispatcher(0, this));
        new AdvertisingCallback();

    }

    public final BluetoothAdapter getAdapter() {
        return (BluetoothAdapter) this.adapter.getValue();
    }

    public final boolean isReady() {
        // getDefaultAdapter yields null where Bluetooth is absent, hence the first check; state 12
        // is BluetoothAdapter.STATE_ON.
        return getAdapter() != null && getAdapter().isEnabled() && getAdapter().getState() == 12;
    }
}
