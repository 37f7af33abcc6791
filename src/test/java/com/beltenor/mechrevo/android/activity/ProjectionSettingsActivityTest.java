package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;

/** Projection settings, from the main screen's settings entry (one flow: the app's singletons live for the JVM): each choice stored and shown; the two system exemptions. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionSettingsActivityTest {
    private AppHost host;
    private Activity screen;

    @Before
    public void open() throws Exception {
        // a 90 Hz display: the 120 fps option has no place on it
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                new Display.Mode(1, 1080, 2400, 60f), new Display.Mode(2, 1080, 2400, 90f));
        host = new AppHost(EngineServer.class);
        AppHost.tap(host.mainScreen(), "onSetClick");
        host.run(100);
        AppHost.tap(host.top(), "onResolutionFps");
        host.run(100);
        screen = host.top();
        assertTrue(screen instanceof ProjectionSettingsActivity);
    }

    /** Opens one picker and taps one row; returns the popup's content. */
    private View pick(String handler, int row) throws Exception {
        AppHost.tap(screen, handler);
        View popup = shadowOf(host.app).getLatestPopupWindow().getContentView();
        popup.findViewById(row).performClick();
        return popup;
    }

    private String shown(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachChoiceStoredAndShownAndTheExemptions() throws Exception {
        pick("onCheckTuning", R.id.rlLow);
        assertEquals(3, PreferenceUtils.INSTANCE.getInt("tuning_state", 0));
        assertEquals(screen.getString(R.string.txt_low_tuning), shown(R.id.tuningState));

        View rates = pick("onCheckRate", R.id.rlMedium);
        assertEquals(View.VISIBLE, rates.findViewById(R.id.rlMedium).getVisibility());
        assertEquals(View.GONE, rates.findViewById(R.id.rlLow).getVisibility());
        assertEquals(2, PreferenceUtils.INSTANCE.getInt("fps_rate_state", 0));
        assertEquals(screen.getString(R.string.txt_rate60), shown(R.id.tvRate));

        pick("onCheckEncodeFormat", R.id.rlMedium);
        assertEquals(2, PreferenceUtils.INSTANCE.getInt("encode_format", 0));
        assertEquals(((TextView) pick("onCheckEncodeFormat", R.id.rlHd).findViewById(R.id.tvHDTuning)).getText().toString(),
                shown(R.id.tvEncodeFormat));
        assertEquals(1, PreferenceUtils.INSTANCE.getInt("encode_format", 0));

        pick("onCheckMouse", R.id.rlMedium);
        assertEquals(2, PreferenceUtils.INSTANCE.getInt("control_mode", 0));
        assertEquals(screen.getString(R.string.txt_mouse), shown(R.id.tvControlMode));

        // the overlay permission (1002) and the battery exemption (1007): both keep the screen alive
        ShadowActivity shadow = shadowOf(screen);
        AppHost.tap(screen, "onFloatWindowPermission");
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(1002, overlay.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertFalse(screen.findViewById(R.id.llFloatWinPer).isEnabled());
        assertEquals(screen.getString(R.string.txt_have_set), shown(R.id.tvFloatingWindowPermission));
        assertFalse(PreferenceUtils.INSTANCE.getBoolean("save_screen_alive", false));

        AppHost.tap(screen, "onPowerSavingStrategy");
        ShadowActivity.IntentForResult battery = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.intent.getAction());
        assertEquals(1007, battery.requestCode);
        shadowOf((PowerManager) screen.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(screen.getPackageName(), true);
        shadow.receiveResult(battery.intent, Activity.RESULT_OK, null);
        assertEquals(screen.getString(R.string.txt_have_set), shown(R.id.tvPowerStrategy));
        assertTrue(PreferenceUtils.INSTANCE.getBoolean("save_screen_alive", false));
    }
}
