package com.beltenor.mechrevo.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tuning window from the main screen (its own class: the app's preferences live for the JVM). */
@RunWith(RobolectricTestRunner.class)
public class MainTuningTest {
    @Test
    public void tuningChosenOnTheMainScreenIsStored() throws Exception {
        PreferenceUtils.INSTANCE.applyBoolean("is_show_agreement", true);
        AppHost host = new AppHost(EngineServer.class);
        host.launch();
        host.run(1500);
        Activity main = host.top();
        assertEquals("MainActivity", main.getClass().getSimpleName());
        AppHost.tap(main, "onCheckTuning");
        host.run(100);
        View low = null;
        for (View window : AppHost.windows()) {
            if (window.findViewById(R.id.tvLowTuning) != null) low = window.findViewById(R.id.tvLowTuning);
        }
        assertNotNull("the tuning window shows", low);
        low.performClick();
        assertEquals(3, PreferenceUtils.INSTANCE.getInt("tuning_state", 1));
        assertEquals(main.getString(R.string.txt_low_tuning),
                ((TextView) main.findViewById(R.id.tuningState)).getText().toString());
    }
}
