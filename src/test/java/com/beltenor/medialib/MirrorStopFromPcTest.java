package com.beltenor.medialib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MirrorStopFromPcTest {
    private MirrorRig rig;

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void stopFromThePcEndsTheServiceAndTheFrames() throws Exception {
        rig = new MirrorRig();
        rig.connect();
        ScreenRecordService service = rig.startMirroring();

        rig.pc.sendStopMirror();

        rig.until(() -> shadowOf(service).isStoppedBySelf() && rig.idle(), 5000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(rig.main.getTvStartScreen().getText().toString(), rig.idle());
        assertTrue(rig.framesStopped());
    }
}
