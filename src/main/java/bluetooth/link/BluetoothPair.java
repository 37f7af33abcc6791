/*
 * Tracks one bonding attempt with device. checkBondState polls the bond state through a handler,
 * counting polls in state, and posts message 1 or 0 to a main-looper handler built with
 * MessageDispatcher. cancelTimeout stops the polling and resets the count. release also
 * unregisters btReceiver and clears the shared instance.
 */
package bluetooth.link;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import bluetooth.ble.MessageDispatcher;
import com.beltenor.bluetooth.connect.BluetoothPair$btBroadcastReceiver$1;
import com.beltenor.common.L;

@SuppressLint("MissingPermission")
public final class BluetoothPair {

    /**
     * At one poll a second, 30 polls give about 30 seconds before failure is reported.
     */
    public static final int BOND_POLLS = 30;
    public static volatile BluetoothPair instance;
    public String mac;
    public BluetoothDevice device;

    public BtConnectListener listener;
    public boolean pairing;
    public Context context;

    public int state;
    public Handler handler;
    public Runnable timeoutTask;
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(1, this));


    public final void cancelTimeout() {
        // Drops every pending message on timeoutHandler, so a posted outcome that has not yet been
        // handled is discarded.
        timeoutHandler.removeCallbacksAndMessages(null);
        state = 0;
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
            handler = null;
        }
    }

    /**
     * Polls the bond once a second through timeoutTask: a bond reports success (what 1), and
     * BOND_POLLS polls without one report failure (what 0).
     */
    public final void checkBondState(Handler handler) {
        if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
            timeoutHandler.sendEmptyMessage(1);
        } else if (++state >= BOND_POLLS) {
            timeoutHandler.sendEmptyMessage(0);
        } else if (timeoutTask != null) {
            // Rescheduling stops once cancelTimeout has cleared timeoutTask.
            handler.postDelayed(timeoutTask, 1000L);
        }
    }

    public final void release() {
        L.e("BluetoothPair->onDestroy");
        cancelTimeout();
        // pairing is cleared before unregistering, so a second release does not unregister again.
        if (pairing) {
            pairing = false;
            if (btReceiver != null && context != null) {
                context.unregisterReceiver(btReceiver);
            }
        }
        device = null;
        instance = null;
    }

    public final BluetoothPair$btBroadcastReceiver$1 btReceiver = new BluetoothPair$btBroadcastReceiver$1(this);
}
