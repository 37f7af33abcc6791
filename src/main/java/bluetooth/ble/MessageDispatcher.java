/*
 * Acts as a Handler callback whose behavior is picked by the classId given at construction, with
 * target cast to the matching type. Id 0 restarts the current advertising set with its data
 * cleared; id 1 reports a pairing outcome from message.what to the pair's listener and then
 * releases the pair. Every branch returns false, so the Handler's own handleMessage still runs
 * afterwards.
 */
package bluetooth.ble;

import android.bluetooth.le.AdvertisingSet;
import android.os.Handler;
import android.os.Message;

import bluetooth.link.BluetoothPair;
import bluetooth.link.BtConnectListener;

import com.beltenor.common.L;

public final class MessageDispatcher implements Handler.Callback {
    public final int classId;
    public final Object target;

    public MessageDispatcher(int i, Object obj) {
        this.classId = i;
        this.target = obj;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {

        switch (this.classId) {
            case 0:
                // A target of the wrong type for the id throws ClassCastException here.
                BleManager bleManager = (BleManager) this.target;
                if (bleManager.getAdapter().isEnabled()) {
                    // Null until AdvertisingCallback has seen a set start; then nothing is
                    // restarted.
                    AdvertisingSet advertisingSet2 = BleManager.advertisingSet;
                    if (advertisingSet2 != null) {
                        try {
                            // Duration 0 and event count 0 mean no limit; any exception from these
                            // three calls is printed and swallowed.
                            advertisingSet2.enableAdvertising(false, 0, 0);
                            advertisingSet2.setAdvertisingData(null);
                            advertisingSet2.enableAdvertising(true, 0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            case 1:
                BluetoothPair btPair = (BluetoothPair) this.target;
                L.i("BluetoothPair", "btHandler " + message.what + "  ，pcMac=" + btPair.mac);
                int i = message.what;
                // what 0 is a failure and what 1 a success; other values are only logged, and
                // release runs even when no listener is set.
                if (i == 0) {
                    BtConnectListener btConnectListener = btPair.listener;
                    if (btConnectListener != null) {
                        String str = btPair.mac;
                        btConnectListener.onFail(false, str);
                    }
                    btPair.release();
                } else if (i == 1) {
                    BtConnectListener btConnectListener2 = btPair.listener;
                    if (btConnectListener2 != null) {
                        String str2 = btPair.mac;
                        btConnectListener2.onPairSuccess(str2);
                    }
                    btPair.release();
                }
                return false;
            // Ids 2 to 6 and the default were the Handler callbacks of SDKEngineImpl, EngineServer,
            // UiApplication, DevicesAdapter and TransferUtil in another build. Each of those classes
            // runs its own callback here, and no MessageDispatcher is built with those ids.
            default:
                return false;
        }
    }
}
