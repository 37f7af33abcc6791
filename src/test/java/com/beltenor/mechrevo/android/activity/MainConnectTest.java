package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.pc.PcStandIn;

/** Connecting from the device list to the PC stand-in, and disconnecting. */
@RunWith(RobolectricTestRunner.class)
public class MainConnectTest {

    private static void until(AppHost host, BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) host.run(50);
    }

    @Test
    public void tappingThePcConnectsAndDisconnectReturnsToTheList() throws Exception {
        PcStandIn pc = new PcStandIn();
        pc.log = false;
        pc.start(0);
        AppHost host = new AppHost(EngineServer.class);
        PreferenceUtils.INSTANCE.applyBoolean("is_show_agreement", true);
        host.radiosOn();
        host.launch();
        host.run(1500);
        MainActivity main = (MainActivity) host.top();

        AppHost.listPc(pc);
        host.run(200);
        RecyclerView devices = main.findViewById(R.id.rvDevices);
        devices.getChildAt(0).findViewById(R.id.btnConnectCancel).performClick();
        until(host, () -> main.getLayoutConnectedDevice().getVisibility() == View.VISIBLE, 15000);

        assertEquals(View.VISIBLE, main.getLayoutConnectedDevice().getVisibility());
        assertEquals(pc.devName, ((TextView) main.findViewById(R.id.tvDevName)).getText().toString());
        assertTrue(pc.isConnected());

        main.onDisconnect(main.getTvDisconnect());
        until(host, () -> !pc.isConnected(), 5000);
        assertEquals(View.VISIBLE, main.getLayoutDiscoverDevices().getVisibility());
        assertEquals(View.GONE, main.getLayoutConnectedDevice().getVisibility());
        pc.stop();
    }
}
