package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.entity.FileDataEntity;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.UiApplication;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/** The start: UiApplication, the splash, the agreement gate, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private static View agreement(String id) throws Exception {
        for (View window : AppHost.windows()) {
            View view = window.findViewById(id.equals("agree") ? R.id.tvSendPix : R.id.tvSendFiles);
            if (view != null && window.findViewById(R.id.tvAgreement) != null) return view;
        }
        return null;
    }

    /** One flow, since the app's singletons (preferences among them) live for the JVM. */
    @Test
    public void agreementGatesTheMainScreenUntilAccepted() throws Exception {
        AppHost host = new AppHost(EngineServer.class);
        assertSame(host.app, UiApplication.instance);
        assertTrue(WXAPIFactory.REGISTERED.size() > 0);
        assertTrue(UMConfigure.CALLS.toString(), UMConfigure.CALLS.stream().anyMatch(c -> c.startsWith("preInit")));
        LitePal.where("isRev = ?", "1").find(FileDataEntity.class);

        host.launch();
        assertTrue(host.top() instanceof LauncherActivity);
        host.run(800);
        assertNull("the splash stays for 1 s", agreement("agree"));
        host.run(400);
        agreement("decline").performClick();
        host.run(300);
        assertTrue("declining finishes", host.stack.isEmpty());
        assertFalse(PreferenceUtils.INSTANCE.getBoolean("is_show_agreement", false));

        host.launch();
        host.run(1200);
        agreement("agree").performClick();
        host.run(300);
        assertTrue(PreferenceUtils.INSTANCE.getBoolean("is_show_agreement", false));
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(1, host.stack.size());
        assertFalse("Umeng's full init waits for a start with the agreement given",
                UMConfigure.CALLS.stream().anyMatch(c -> c.startsWith("init")));

        host.top().finish();
        host.run(300);
        host.launch();
        host.run(1200);
        assertNull(agreement("agree"));
        assertTrue("once accepted, straight to the main screen", host.top() instanceof MainActivity);
        assertEquals("the splash closes behind it, so back leaves the app", 1, host.stack.size());
    }
}
