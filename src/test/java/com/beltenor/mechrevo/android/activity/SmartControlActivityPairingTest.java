package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltenor.common.AppConfigure;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A PC without a bond with the phone gets one first; the PC's paired phones to choose from. */
@RunWith(RobolectricTestRunner.class)
public class SmartControlActivityPairingTest {
    private HidRig rig;

    @After
    public void tearDown() {
        rig.stop();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private boolean refused() {
        for (JsonObject cmd : rig.pc.legacyCommands) {
            if (cmd.get("cmd").getAsInt() == 205 && cmd.get("state").getAsInt() == 0) return true;
        }
        return false;
    }

    @Test
    public void unpairedPcIsBondedFirstAndAPairedPhoneIsChosen() throws Exception {
        rig = new HidRig();
        shadowOf(rig.pcBt).setCreatedBond(true); // the phone's bond is one it made
        rig.pc.btPaired = 0;

        // the PC holds no bond: the phone drops its own and bonds again; that fails and the PC is told
        SmartControlActivity first = rig.open();
        AppHost.tap(first, "onOpenImmediately");
        rig.until(() -> rig.pcBt.getBondState() == BluetoothDevice.BOND_NONE);
        rig.until(this::refused);
        assertTrue(refused());
        assertFalse(rig.pc.hidControl);
        assertEquals(first.getString(R.string.txt_control_no_open), rig.back(first));

        // paired again in the system settings; this time the new bond is made: control starts
        shadowOf(rig.pcBt).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(rig.pcBt).setCreatedBond(true);
        SmartControlActivity screen = rig.open();
        AppHost.tap(screen, "onOpenImmediately");
        rig.until(() -> rig.pcBt.getBondState() == BluetoothDevice.BOND_NONE);
        shadowOf(rig.pcBt).setCreatedBond(true);
        rig.pc.btPaired = 1;
        String closeLabel = screen.getString(R.string.txt_close_control);
        rig.until(() -> closeLabel.contentEquals(((TextView) screen.findViewById(R.id.txtImmediately)).getText()));
        assertEquals(BluetoothDevice.BOND_BONDED, rig.pcBt.getBondState());
        assertTrue(rig.pc.hidControl);

        // the PC's paired phones: the second is chosen and confirmed, and the PC is told the phone's address
        rig.pc.addPairedDevice("Phone A", "AA:BB:CC:DD:EE:01", 2);
        rig.pc.addPairedDevice("Phone B", "AA:BB:CC:DD:EE:02", 2);
        AppHost.tap(screen, "onSetting");
        rig.until(() -> screen.checkPhoneWindow.isShowing() && find(screen.checkPhoneWindow.getContentView(), "Phone B") != null);
        View window = screen.checkPhoneWindow.getContentView();
        assertNotNull(find(window, "AA:BB:CC:DD:EE:01"));
        ((View) find(window, "Phone B").getParent()).performClick();
        rig.pc.clearRecords();
        window.findViewById(R.id.tvSure).performClick();
        JsonObject sent = rig.pc.awaitMessage(m -> m.toString().contains("oecast_disable_control"), 3000);
        assertEquals("AA:BB:CC:DD:EE:02", sent.get("devMac").getAsString());
        assertEquals("AA:BB:CC:DD:EE:02", AppConfigure.getBtMac());
        assertFalse(screen.checkPhoneWindow.isShowing());
    }
}
