package com.beltenor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import standin.pc.PcStandIn;

/** The phone's night mode switched while a PC is connected, with "Follow the system". */
@RunWith(RobolectricTestRunner.class)
public class SystemNightModeTest {
    private AppHost host;

    @Test
    public void systemNightSwitchWhileConnectedRecreatesTheScreensAndKeepsThePc() throws Exception {
        PcStandIn pc = new PcStandIn();
        pc.log = false;
        pc.start(0);
        host = new AppHost(EngineServer.class);
        host.radiosOn();
        MainActivity main = (MainActivity) host.mainScreen();
        host.connect(pc, main);
        host.until(() -> main.getLayoutConnectedDevice().getVisibility() == View.VISIBLE);
        AppHost.tap(main, "onSetClick");
        host.run(100);
        Activity settings = host.top();

        // "Follow the system": the screen in front turns dark, and the main screen when it comes back
        host.nightMode(true);
        host.run(200);
        assertNotSame(settings, host.top());
        assertEquals(R.style.Theme_OMMiEnjoy_Dark, host.top().getThemeResId());
        host.top().finish();
        host.run(200);
        MainActivity dark = (MainActivity) host.top();
        assertNotSame(main, dark);
        assertEquals(R.style.Theme_OMMiEnjoy_Dark, dark.getThemeResId());
        assertEquals(0xFFF0F0F0, dark.getColor(R.color.text_color_primary));
        assertEquals(View.VISIBLE, dark.getLayoutConnectedDevice().getVisibility());

        host.nightMode(false);
        host.run(200);
        MainActivity light = (MainActivity) host.top();
        assertNotSame(dark, light);
        assertEquals(R.style.Theme_OMMiEnjoy, light.getThemeResId());
        assertEquals(View.VISIBLE, light.getLayoutConnectedDevice().getVisibility());
        // no screen change left the process or the PC
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(pc.isConnected());
        pc.stop();
    }
}
