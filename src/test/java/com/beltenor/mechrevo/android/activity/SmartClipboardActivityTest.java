package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.widget.EditText;

import com.beltenor.common.ClipboardManagerUtil;
import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.Constants;
import com.beltenor.mechrevo.android.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.pc.PcStandIn;

/** The smart clipboard's switches, then the main screen sending the clipboard to the PC on focus. */
@RunWith(RobolectricTestRunner.class)
public class SmartClipboardActivityTest {
    private final PcStandIn pc = new PcStandIn();
    private AppHost host;

    @After
    public void tearDown() {
        pc.stop();
        if (host != null) host.api.stop();
    }

    private void until(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) host.run(100);
    }

    /** One flow, since the app's singletons live for the JVM. */
    @Test
    public void switchesThenTheClipboardGoesToThePcOnFocus() throws Exception {
        pc.log = false;
        pc.start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host = new AppHost(EngineServer.class);
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        MainActivity main = (MainActivity) host.mainScreen();
        AppHost.tap(main, "onSmartClipboardOpen");
        host.run(100);
        Activity screen = host.top();
        assertTrue(screen instanceof SmartClipboardActivity);

        AppHost.tap(screen, "onAutoOpenClipboard");
        assertTrue(PreferenceUtils.INSTANCE.getBoolean("auto_open_clipboard", false));
        assertTrue(screen.findViewById(R.id.ivChecked).isActivated());

        // notifications off: their settings first, and the switch follows what they are on return
        AppHost.tap(screen, "onApplyNow");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirming).performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, toSettings.intent.getAction());
        assertEquals(screen.getPackageName(), toSettings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(PreferenceUtils.INSTANCE.getBoolean("save_smart_clipboard", false));
        shadowOf(notifications).setNotificationsEnabled(true);
        shadowOf(screen).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(PreferenceUtils.INSTANCE.getBoolean("save_smart_clipboard", false));
        until(() -> host.top() == main);

        // connected to the PC by its code
        assertTrue(pc.registerProjectionCode(System.getProperty("api.base"), "AB12345"));
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        main.findViewById(R.id.rlPlaceInfo).performClick();
        host.run(300);
        ((EditText) host.top().findViewById(R.id.edtCode)).setText("AB12345");
        until(() -> Constants.isConnected && host.top() == main);
        assertTrue("connected", Constants.isConnected && pc.isConnected());

        // automatic: sent on focus; past 7500 characters nothing is sent
        ClipboardManagerUtil.INSTANCE.setClipboard(main, "x".repeat(7501), null);
        main.onWindowFocusChanged(true);
        ClipboardManagerUtil.INSTANCE.setClipboard(main, "meeting at 3", null);
        main.onWindowFocusChanged(true);
        until(() -> pc.clipboardTexts.contains("meeting at 3"));
        assertTrue(pc.clipboardTexts.contains("meeting at 3"));
        assertEquals(1, pc.clipboardTexts.size());

        // not automatic: the confirm dialog sends it
        PreferenceUtils.INSTANCE.applyBoolean("auto_open_clipboard", false);
        ClipboardManagerUtil.INSTANCE.setClipboard(main, "room 204", null);
        main.onWindowFocusChanged(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirming).performClick();
        until(() -> pc.clipboardTexts.contains("room 204"));
        assertTrue(pc.clipboardTexts.contains("room 204"));
    }
}
