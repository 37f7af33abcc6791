package com.beltenor.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bluetooth.link.BluetoothPair;

import com.beltenor.common.L;

/**
 * Bond changes of the device a BluetoothPair is bonding: a bond reports success (what 1) and a
 * bonding that falls back to none reports failure (what 0) through the pair's timeoutHandler.
 */
public final class BluetoothPair$btBroadcastReceiver$1 extends BroadcastReceiver {
    public final BluetoothPair pair;

    public BluetoothPair$btBroadcastReceiver$1(BluetoothPair pair) {
        this.pair = pair;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        L.i("BluetoothPair", "btReceiver " + intent.getAction() + " device=" + (device == null ? null : device.getAddress()) + " pcMac=" + pair.mac);
        if (device == null || pair.device == null || !device.getAddress().equals(pair.device.getAddress())
                || !BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        if (bondState == BluetoothDevice.BOND_BONDED) {
            pair.timeoutHandler.sendEmptyMessage(1);
        } else if (bondState == BluetoothDevice.BOND_NONE
                && intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDING) {
            pair.timeoutHandler.sendEmptyMessage(0);
        }
    }
}
