package bluetooth.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPairTest {
    private static final String PC = "AA:BB:CC:DD:EE:01";
    private final List<String> events = new ArrayList<>();

    /** A pair set up the way the engine starts bonding: receiver registered, bond polled every second. */
    private BluetoothPair startPairing() {
        BluetoothPair pair = new BluetoothPair();
        BluetoothPair.instance = pair;
        Context context = RuntimeEnvironment.getApplication();
        pair.context = context;
        pair.mac = PC;
        pair.pairing = true;
        pair.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PC);
        pair.listener = new BtConnectListener() {
            public void onPairSuccess(String mac) { events.add("success " + mac); }
            public void onFail(boolean isPair, String mac) { events.add("fail " + isPair + " " + mac); }
            public void onDisconnect(String mac, int reason, int type) { }
            public void onHotConnect(String ssid, String password, int isWholeBusiness, int version) { }
            public void onSuccess(String mac, String ip, int port, int version) { }
            public void onGetMyBtMac(String mac) { }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        context.registerReceiver(pair.btReceiver, filter, Context.RECEIVER_EXPORTED);
        Handler handler = new Handler(Looper.getMainLooper());
        pair.timeoutTask = () -> pair.checkBondState(handler);
        pair.handler = handler;
        handler.postDelayed(pair.timeoutTask, 1000L);
        return pair;
    }

    @Test
    public void bondReportsSuccessOnceAndReleasesThePair() {
        BluetoothPair pair = startPairing();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(pair.device).setBondState(BluetoothDevice.BOND_BONDED);
        Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, pair.device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
        pair.context.sendBroadcast(bonded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(List.of("success " + PC), events);
        assertNull(BluetoothPair.instance);
        assertFalse(pair.pairing);
    }

    @Test
    public void noBondWithinThePollsFails() {
        startPairing();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(BluetoothPair.BOND_POLLS - 2));
        assertEquals(List.of(), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(List.of("fail false " + PC), events);
        assertNull(BluetoothPair.instance);
    }
}
