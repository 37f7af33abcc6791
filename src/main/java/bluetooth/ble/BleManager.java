package bluetooth.ble;

import a0.s_2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.ParcelUuid;

import androidx.appcompat.widget.j_2;
import androidx.compose.ui.platform.s0_2;

import com.beltenor.common.L;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import logging.BleLogTag;

import n6.d_2;

import u4.c_2;

public final class BleManager {

    public static final d_2 logger;
    public final d_2 adapter;

    static {
        new BleLogTag();
        logger = c_2.z(s0_2.l);
    }

    /**
     * Compared against lowercased UUID strings, so it must stay lowercase. Its length is tied to
     * substring(6) in ScanResultCallback.
     */
    public String uuidPrefix = "a6cc";
    /**
     * Guarded by lock, not by the manager's own monitor.
     */
    public final LinkedHashMap devices = new LinkedHashMap();
    public final ArrayList entries = new ArrayList();

    public static AdvertisingSet advertisingSet;

    public final Object lock;
    public final j_2 scanStopTask;
    public final Handler handler;

    public final ScanResultCallback scanCallback;


    public final d_2 scanner = c_2.z(new s_2(12, this));


    public BleScanListener listener;


    /**
     * Scratch space for parsing scan records. It is shared by every callback, so it is only used
     * while holding this object's monitor.
     */
    public final ByteBuffer buffer;


    public BleManager() {
        L.e(BleLogTag.getTag(), "init-----------");

        this.adapter = c_2.z(s0_2.m);
        new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000180f-0000-1000-8000-00805f9b34fb")).build();
        new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        this.scanCallback = new ScanResultCallback(this);
        this.lock = new Object();
        // A no-argument Handler binds to the calling thread's Looper. That means this constructor
        // must run on a thread that has one.
        Handler handler = new Handler();
        this.scanStopTask = new j_2(this, handler, 9);
        this.handler = handler;
        this.buffer = ByteBuffer.allocate(100);
        new Handler(new MessageDispatcher(0, this));
        new AdvertisingCallback();

    }

    public final BluetoothAdapter getAdapter() {
        return (BluetoothAdapter) this.adapter.getValue();
    }

    /**
     * Requires a non-null adapter that is enabled and in state 12, BluetoothAdapter.STATE_ON.
     */
    public final boolean isReady() {
        return getAdapter() != null && getAdapter().isEnabled() && getAdapter().getState() == 12;
    }
}
