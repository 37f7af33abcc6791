package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.server.BaseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back on the main screen (its own JVM: the app's singletons live for the process). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackTest {

    @Test
    public void backTwiceExitsAndWhileMirroringGoesHome() throws Exception {
        AppHost host = new AppHost(EngineServer.class);
        PreferenceUtils.INSTANCE.applyBoolean("is_show_agreement", true);
        host.launch();
        host.run(1500);
        MainActivity main = (MainActivity) host.top();

        main.setStartScreen(true);
        main.onBackPressed();
        main.onBackPressed();
        Intent home = shadowOf(host.app).peekNextStartedActivity();
        assertTrue(home != null && home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
        host.run(100);

        main.setStartScreen(false);
        main.onBackPressed();
        assertFalse("one press only warns", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(BaseServer.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        host.run(300);
        assertTrue(host.stack.isEmpty());
    }
}
