package bluetooth.link;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.j_2;

import bluetooth.ble.MessageDispatcher;
import com.beltenor.bluetooth.connect.BluetoothPair$btBroadcastReceiver$1;
import com.beltenor.common.L;

@SuppressLint("MissingPermission")
public final class BluetoothPair {

    public static volatile BluetoothPair instance;
    public String mac;
    public BluetoothDevice device;

    public BtConnectListener listener;
    public boolean pairing;
    public Context context;

    public int state;
    public Handler handler;
    public j_2 timeoutTask;
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(1, this));


    public final void cancelTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
        state = 0;
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
            handler = null;
        }
    }

    public final void release() {
        L.e("BluetoothPair->onDestroy");
        cancelTimeout();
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
