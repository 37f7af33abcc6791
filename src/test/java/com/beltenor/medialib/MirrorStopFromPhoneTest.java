package com.beltenor.medialib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.beltenor.mechrevo.android.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MirrorStopFromPhoneTest {
    private MirrorRig rig;

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void stopFromThePhoneEndsTheServiceAndTheFramesAndASecondCastSendsAgain() throws Exception {
        rig = new MirrorRig();
        rig.connect();
        ScreenRecordService service = rig.startMirroring();
        assertTrue(rig.pc.mirroring);
        assertTrue(rig.casting());

        rig.until(() -> false, 1000); // the button takes no second tap within a second
        AppHost.tap(rig.main, "onStartScreen");

        rig.until(() -> shadowOf(service).isStoppedBySelf() && !rig.pc.mirroring, 5000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(rig.pc.mirroring);
        assertTrue(rig.framesStopped());
        assertTrue(rig.idle());

        // a second cast: a new service, and frames reach the PC again
        rig.until(() -> false, 1000);
        ScreenRecordService second = rig.startMirroring();
        assertNotSame(service, second);
        assertTrue(rig.pc.mirroring && rig.casting());
    }
}
