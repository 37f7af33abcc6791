package com.beltenor.mechrevo.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.TextView;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.SDKEngine;
import com.beltenor.engine.entity.Device;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.pc.PcStandIn;

/**
 * The Bluetooth-control tests' common steps: the phone's Bluetooth on with its own address known
 * and a bond with the PC, the app started and connected to the PC stand-in, and the control
 * screen opened from the main screen's control row.
 */
final class HidRig {
    static final String PHONE_MAC = "11:22:33:44:55:66";
    final PcStandIn pc = new PcStandIn();
    final AppHost host;
    final MainActivity main;
    final BluetoothDevice pcBt;

    HidRig() throws Exception {
        pc.log = false;
        pc.start(0);
        PreferenceUtils.INSTANCE.applyBoolean("is_show_agreement", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        pcBt = adapter.getRemoteDevice(pc.devMac);
        shadowOf(pcBt).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(pcBt));
        AppConfigure.boundResult(PHONE_MAC);
        host = new AppHost(EngineServer.class);
        host.launch();
        until(() -> host.top() instanceof MainActivity);
        main = (MainActivity) host.top();
        Device device = new Device();
        device.setDevIp("127.0.0.1");
        device.setDevPort(pc.getPort());
        device.setDevId(pc.devId);
        device.btMac = pc.devMac;
        SDKEngine.Companion.getINSTANCE().connect(device);
        until(() -> pc.phoneCtrlPort != 0 && SDKEngine.Companion.getINSTANCE().getCurrentDevice().isConnected());
    }

    void until(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) host.run(100);
    }

    /** The main screen's control row opens the control screen (request 1004). */
    SmartControlActivity open() throws Exception {
        AppHost.tap(main, "onOpenControl");
        until(() -> host.top() instanceof SmartControlActivity);
        return (SmartControlActivity) host.top();
    }

    /** Back to the main screen: what its control row says. */
    String back(SmartControlActivity screen) throws Exception {
        screen.onBackPressed();
        until(() -> host.top() == main);
        return ((TextView) main.findViewById(R.id.tvControlOpen)).getText().toString();
    }

    void stop() {
        pc.stop();
        host.api.stop();
    }
}
