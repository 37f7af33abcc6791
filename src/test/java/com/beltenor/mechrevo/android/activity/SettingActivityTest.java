package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.SDKEngine;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen's device name and the projection settings' Bluetooth MAC, through SetDeviceNameDialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private AppHost host;
    private Activity settings;

    @Before
    public void openSettings() throws Exception {
        host = new AppHost(EngineServer.class);
        // what MainActivity's start does for the engine (BaseServer), then its settings entry
        SDKEngine.Companion.getINSTANCE().init(host.app, R.mipmap.ic_launcher_logo);
        host.run(200);
        settings = host.start(new Intent(host.app, SettingActivity.class));
    }

    private Dialog enter(Activity screen, String handler, String text) throws Exception {
        AppHost.tap(screen, handler);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtDeviceName)).setText(text);
        return dialog;
    }

    @Test
    public void validNameIsSavedAndSentToTheEngine() throws Exception {
        PreferenceUtils.INSTANCE.applyLong("scan_devices_time", 0);
        Dialog dialog = enter(settings, "onUpdateDeviceName", "Study PC 2");
        dialog.findViewById(R.id.btnConfirming).performClick();
        host.run(100);
        assertEquals("Study PC 2", AppConfigure.getBtName());
        assertEquals("Study PC 2", ((TextView) settings.findViewById(R.id.tvDeviceName)).getText().toString());
        // the engine restarted its Bluetooth scan for the new name
        assertTrue(PreferenceUtils.INSTANCE.getLong("scan_devices_time", 0) > 0);
    }

    @Test
    public void nameOverThirteenGbkBytesIsRefused() throws Exception {
        String before = AppConfigure.getBtName();
        Dialog dialog = enter(settings, "onUpdateDeviceName", "七个汉字的名字");
        View confirm = dialog.findViewById(R.id.btnConfirming);
        assertFalse(confirm.isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvInputError).getVisibility());
        assertEquals(before, AppConfigure.getBtName());
    }

    @Test
    public void malformedMacIsRefusedAndAValidOneBound() throws Exception {
        AppHost.tap(settings, "onResolutionFps");
        host.run(100);
        Activity projection = host.top();
        Dialog dialog = enter(projection, "onSetBtMac", "12:34:56:78:9A");
        dialog.findViewById(R.id.btnConfirming).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvInputError).getVisibility());
        assertEquals("", AppConfigure.getBtMac());
        ((EditText) dialog.findViewById(R.id.edtDeviceName)).setText("12:34:56:78:9a:bc");
        dialog.findViewById(R.id.btnConfirming).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("12:34:56:78:9A:BC", AppConfigure.getBtMac());
        assertEquals("12:34:56:78:9a:bc", ((TextView) projection.findViewById(R.id.tvMacSet)).getText().toString());
    }
}
