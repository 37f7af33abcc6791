package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.utils.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The theme screen, from the main screen's settings entry. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsActivityTest {

    @Test
    public void darkChoiceRecreatesTheScreensDarkAndFollowPcSetsTheFlag() throws Exception {
        AppHost host = new AppHost(EngineServer.class);
        AppHost.tap(host.mainScreen(), "onSetClick");
        host.run(100);
        AppHost.tap(host.top(), "onThemeName");
        host.run(100);
        Activity theme = host.top();
        assertTrue(theme instanceof ThemeSettingsActivity);

        AppHost.tap(theme, "onCheckedDark");
        host.run(100);
        assertEquals(1, ThemeManager.INSTANCE.getSaveTheme());
        Activity recreated = host.top();
        assertNotSame(theme, recreated);
        assertEquals(R.style.Theme_OMMiEnjoy_Dark, recreated.getThemeResId());
        assertTrue(recreated.findViewById(R.id.ivCheckedDark).isActivated());
        // on a phone in day mode, the labels take the dark theme's light text colour
        assertEquals(0xFFF0F0F0, ((TextView) recreated.findViewById(R.id.tvCheckedDark)).getCurrentTextColor());

        ((CheckBox) recreated.findViewById(R.id.boxSelector)).setChecked(true);
        assertTrue(ThemeManager.INSTANCE.getLinkageModelPc());

        recreated.finish();
        host.run(100);
        assertEquals(R.style.Theme_OMMiEnjoy_Dark, host.top().getThemeResId());
    }
}
