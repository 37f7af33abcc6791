package bluetooth.ble;

import android.bluetooth.le.AdvertisingSet;
import android.os.Handler;
import android.os.Message;

import bluetooth.link.BluetoothPair;
import bluetooth.link.BtConnectListener;

import com.beltenor.common.L;
import com.beltenor.engine.SDKEngineImpl;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.UiApplication;
import com.beltenor.mechrevo.android.UiApplication$registerActivityLifecycle$1;
import com.beltenor.mechrevo.android.adapter.DevicesAdapter;
import com.beltenor.mechrevo.android.utils.TransferUtil;

/**
 * classId picks how target is cast and which handler runs. The target must be of the class
 * matching its id, or the cast throws ClassCastException.
 */
public final class MessageDispatcher implements Handler.Callback {
    public final int classId;
    public final Object target;

    public MessageDispatcher(int i, Object obj) {
        this.classId = i;
        this.target = obj;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {

        // Returning false lets the Handler's own handleMessage run after this callback.
        switch (this.classId) {
            case 0:
                BleManager bleManager = (BleManager) this.target;
                // Advertising restarts with its data cleared: disable, set null data, then enable
                // again. This happens only while the adapter is on and a set has been started.
                // Exceptions are printed, not rethrown.
                if (bleManager.getAdapter().isEnabled()) {
                    AdvertisingSet advertisingSet2 = BleManager.advertisingSet;
                    if (advertisingSet2 != null) {
                        try {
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
                // what 0 reports failure and what 1 reports pairing success. Both then release the
                // pair. Any other value is ignored.
                int i = message.what;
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
            case 2:
                return SDKEngineImpl.exitHandlerCallback((SDKEngineImpl) this.target, message);
            case 3:
                return EngineServer.handleScanMessage((EngineServer) this.target, message);
            case 4:
                return UiApplication$registerActivityLifecycle$1.handleDiscoverMessage((UiApplication) this.target, message);
            case 5:
                return DevicesAdapter.onHandlerMessage((DevicesAdapter) this.target, message);
            // Every id other than 0 to 5, including negatives, goes to the transfer handler.
            default:
                return TransferUtil.onTransferMessage((TransferUtil) this.target, message);
        }
    }
}
