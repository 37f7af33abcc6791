package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The smart clipboard screen's two switches. */
@RunWith(RobolectricTestRunner.class)
public class SmartClipboardActivityTest {

    @Test
    public void autoOpenTogglesAndTheFeatureWaitsForNotifications() throws Exception {
        AppHost host = new AppHost();
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        Activity screen = host.start(new Intent(host.app, SmartClipboardActivity.class));

        AppHost.tap(screen, "onAutoOpenClipboard");
        assertTrue(PreferenceUtils.INSTANCE.getBoolean("auto_open_clipboard", false));
        assertTrue(screen.findViewById(R.id.ivChecked).isActivated());

        AppHost.tap(screen, "onApplyNow");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirming).performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, toSettings.intent.getAction());
        assertEquals(screen.getPackageName(), toSettings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(PreferenceUtils.INSTANCE.getBoolean("save_smart_clipboard", false));

        shadowOf(notifications).setNotificationsEnabled(true);
        shadowOf(screen).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(PreferenceUtils.INSTANCE.getBoolean("save_smart_clipboard", false));
        assertTrue(screen.isFinishing());
    }
}
