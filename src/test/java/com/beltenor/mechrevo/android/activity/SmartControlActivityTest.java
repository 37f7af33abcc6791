package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Bluetooth control of a PC that holds a bond with the phone, and closing it. */
@RunWith(RobolectricTestRunner.class)
public class SmartControlActivityTest {
    private static final String OTHER_PC = "[{\"isOpenControl\":true,\"myBtMac\":\"11:22:33:44:55:66\",\"devId\":\"OTHER-PC\"}]";
    private HidRig rig;

    @After
    public void tearDown() {
        rig.stop();
    }

    private static String button(SmartControlActivity screen) {
        return ((TextView) screen.findViewById(R.id.txtImmediately)).getText().toString();
    }

    /** The stored auto-open flag of each PC, by devId. */
    private static JsonObject autoOpen() {
        JsonObject flags = new JsonObject();
        JsonArray list = JsonParser.parseString(PreferenceUtils.INSTANCE.getString("save_screen_recode_mac_list", "")).getAsJsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject entry = list.get(i).getAsJsonObject();
            flags.add(entry.get("devId").getAsString(), entry.get("isOpenControl"));
        }
        return flags;
    }

    @Test
    public void pairedPcStartsControlCloseTurnsItOffAutoOpenKeptPerPc() throws Exception {
        PreferenceUtils.INSTANCE.applyString("save_screen_recode_mac_list", OTHER_PC);
        rig = new HidRig();
        String closeLabel = rig.main.getString(R.string.txt_close_control);

        // the PC and the phone both hold the bond: with auto-open chosen, control starts
        SmartControlActivity screen = rig.open();
        AppHost.tap(screen, "onCheckControl");
        AppHost.tap(screen, "onOpenImmediately");
        rig.until(() -> closeLabel.equals(button(screen)));
        assertEquals(closeLabel, button(screen));
        assertTrue(rig.pc.hidControl);
        assertEquals("{\"OTHER-PC\":true,\"" + rig.pc.devId + "\":true}", autoOpen().toString());
        assertEquals(rig.main.getString(R.string.txt_control_opened_cases), rig.back(screen));

        // back on the control screen the choice is kept; closing tells the PC and turns the row off
        SmartControlActivity again = rig.open();
        assertTrue(again.ivControlCheck.isActivated());
        assertEquals(closeLabel, button(again));
        rig.pc.clearRecords();
        AppHost.tap(again, "onOpenImmediately");
        assertNotNull(rig.pc.awaitCastState("oecast_disable_control", 3000));
        assertTrue(rig.pc.await(() -> !rig.pc.hidControl, 3000));
        assertEquals(rig.main.getString(R.string.txt_open_immediately_pair), button(again));
        assertEquals("{\"OTHER-PC\":true,\"" + rig.pc.devId + "\":false}", autoOpen().toString());
        assertEquals(rig.main.getString(R.string.txt_control_no_open), rig.back(again));
        assertFalse(rig.open().ivControlCheck.isActivated());

        // a denied permission is not asked for again until the user taps again
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        SmartControlActivity asking = rig.open();
        AppHost.tap(asking, "onOpenBt");
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        asking.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(request, shadowOf(asking).getLastRequestedPermission());
    }
}
