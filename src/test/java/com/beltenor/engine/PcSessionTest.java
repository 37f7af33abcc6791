package com.beltenor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.view.View;

import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.activity.MainActivity;
import com.beltenor.mechrevo.android.utils.ThemeManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.pc.PcStandIn;

/** Connected to the PC stand-in: its clipboard (at once, or held while the app is away), theme, the network test, its disconnect and a new connect. */
@RunWith(RobolectricTestRunner.class)
public class PcSessionTest {
    private AppHost host;

    private static double bitValue() {
        try {
            Field f = SDKEngine.class.getDeclaredField("bitValue");
            f.setAccessible(true);
            return f.getDouble(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void clipboardThemeNetworkTestThenThePcDisconnects() throws Exception {
        PcStandIn pc = new PcStandIn();
        pc.log = false;
        pc.trafficMonitor = 1;
        pc.linkMBps = 0.5;
        pc.themeType = 0;
        pc.start(0);
        host = new AppHost(EngineServer.class);
        host.radiosOn();
        ThemeManager.INSTANCE.saveTheme(1);
        ThemeManager.INSTANCE.setLinkageModelPc(true);
        MainActivity main = (MainActivity) host.mainScreen();
        host.connect(pc, main);
        // the PC's theme (0, the system's: day) is followed over the phone's dark: the screen comes back, connected, light
        host.until(() -> host.top() != main && ((MainActivity) host.top()).getLayoutConnectedDevice().getVisibility() == View.VISIBLE);
        assertTrue(pc.isConnected());
        assertEquals(R.style.Theme_OMMiEnjoy, host.top().getThemeResId());

        // network test: the stand-in (trafficMonitor 1) asked for one after the check; the button sends
        // another; each burst is counted there and its figure becomes the engine's bitValue
        host.until(() -> pc.flowResults.size() == 1);
        AppHost.tap(host.top(), "onSendFlowDetection");
        host.until(() -> pc.flowResults.size() == 2 && bitValue() == pc.flowResults.get(1).MBps);
        PcStandIn.FlowResult flow = pc.flowResults.get(1);
        assertTrue(flow.totalPackage > 0 && flow.totalPackage <= 3072);
        assertEquals(flow.MBps, bitValue(), 1e-9);
        assertTrue("under the 0.5 MB/s link: " + flow.MBps, flow.MBps < 0.6);

        // the PC's clipboard request sets the phone's and is answered
        pc.sendClipboard("from the PC");
        host.until(() -> !pc.clipboardReplies.isEmpty());
        host.run(200);
        ClipboardManager clipboard = host.app.getSystemService(ClipboardManager.class);
        assertEquals("from the PC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, pc.clipboardReplies.get(0).get("status").getAsInt());
        // with the app in the background (after a screen was opened and closed), it waits for the return
        AppHost.tap(host.top(), "onSetClick");
        host.run(100);
        host.top().finish();
        host.run(100);
        host.stack.get(host.stack.size() - 1).pause().stop();
        pc.sendClipboard("while away");
        host.until(() -> pc.clipboardReplies.size() == 2);
        host.run(200);
        assertEquals("from the PC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        host.stack.get(host.stack.size() - 1).restart().resume();
        host.run(200);
        assertEquals("while away", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the PC goes dark: the screen comes back in night mode
        pc.sendTheme(1);
        Activity light = host.top();
        host.until(() -> host.top() != light);
        Activity recreated = host.top();
        assertEquals(1, ThemeManager.INSTANCE.getCurrentTheme());
        assertEquals(1, ThemeManager.INSTANCE.getCurrentMode(recreated));

        // the PC goes light again, then disconnects: back to the device list, in the phone's dark
        pc.sendTheme(2);
        host.until(() -> host.top() != recreated);
        Activity light2 = host.top();
        assertEquals(R.style.Theme_OMMiEnjoy, light2.getThemeResId());
        pc.sendDisconnect(0);
        host.until(() -> host.top() != light2 && ((MainActivity) host.top()).getLayoutDiscoverDevices().getVisibility() == View.VISIBLE);
        MainActivity now = (MainActivity) host.top();
        assertEquals(View.GONE, now.getLayoutConnectedDevice().getVisibility());
        assertEquals(R.style.Theme_OMMiEnjoy_Dark, now.getThemeResId());

        // the same PC (at 2) connected again: its theme is followed again, light
        host.connect(pc, now);
        host.until(() -> host.top() != now && ((MainActivity) host.top()).getLayoutConnectedDevice().getVisibility() == View.VISIBLE);
        assertEquals(R.style.Theme_OMMiEnjoy, host.top().getThemeResId());
        pc.stop();
    }
}
