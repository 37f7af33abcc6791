package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's settings entry: the device name, and the projection settings' Bluetooth MAC, through SetDeviceNameDialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static Dialog enter(Activity screen, String handler, String text) throws Exception {
        AppHost.tap(screen, handler);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtDeviceName)).setText(text);
        return dialog;
    }

    /** One flow, since the app's singletons live for the JVM. */
    @Test
    public void deviceNameAndMac() throws Exception {
        AppHost host = new AppHost(EngineServer.class);
        AppConfigure.setBtName("中中中丂丂丂丂");
        AppHost.tap(host.mainScreen(), "onSetClick");
        host.run(100);
        Activity settings = host.top();
        assertTrue(settings instanceof SettingActivity);

        // a stored name past 13 GBK bytes is offered cut after a whole character (丂's second byte is below 0x80)
        AppHost.tap(settings, "onUpdateDeviceName");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("中中中丂丂丂", ((EditText) dialog.findViewById(R.id.edtDeviceName)).getText().toString());
        dialog.findViewById(R.id.btnCancel).performClick();

        // past 13 GBK bytes: refused
        String before = AppConfigure.getBtName();
        dialog = enter(settings, "onUpdateDeviceName", "七个汉字的名字");
        assertFalse(dialog.findViewById(R.id.btnConfirming).isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvInputError).getVisibility());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertEquals(before, AppConfigure.getBtName());

        // a valid name: saved, shown, and the engine scans again under it
        PreferenceUtils.INSTANCE.applyLong("scan_devices_time", 0);
        dialog = enter(settings, "onUpdateDeviceName", "Study PC 2");
        dialog.findViewById(R.id.btnConfirming).performClick();
        host.run(100);
        assertEquals("Study PC 2", AppConfigure.getBtName());
        assertEquals("Study PC 2", ((TextView) settings.findViewById(R.id.tvDeviceName)).getText().toString());
        assertTrue(PreferenceUtils.INSTANCE.getLong("scan_devices_time", 0) > 0);

        // the MAC: a malformed one keeps the dialog open, a valid one is bound
        AppHost.tap(settings, "onResolutionFps");
        host.run(100);
        Activity projection = host.top();
        dialog = enter(projection, "onSetBtMac", "12:34:56:78:9A");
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
