package com.beltenor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {
    @Test
    public void storesAndReadsBackEachKind() {
        PreferenceUtils p = PreferenceUtils.INSTANCE;
        p.init("OMUIEnjoy");
        assertEquals("none", p.getString("device_connected", "none"));
        p.applyString("device_connected", "{\"devId\":\"1\"}");
        p.applyInt("tuning_state", 3);
        p.applyBoolean("is_show_agreement", true);
        p.applyLong("scan_time", 1234567890123L);
        assertTrue(p.commitString("bt_mac", "aa:bb"));
        assertEquals("{\"devId\":\"1\"}", p.getString("device_connected", ""));
        assertEquals(3, p.getInt("tuning_state", 1));
        assertTrue(p.getBoolean("is_show_agreement", false));
        assertEquals(1234567890123L, p.getLong("scan_time", 0));
        // AppConfigure reads the committed value back through the same file
        assertEquals("AA:BB", AppConfigure.getBtMac());
        assertEquals("aa:bb", RuntimeEnvironment.getApplication()
                .getSharedPreferences("OMUIEnjoy", Context.MODE_PRIVATE).getString("bt_mac", ""));
    }
}
