package com.beltenor.medialib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Size;

import app.screen.ScreenRecordManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.pc.PcStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class MirrorStartTest {
    private MirrorRig rig;

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void startSendsFramesAndTheIdrRequestBringsAKeyFrame() throws Exception {
        rig = new MirrorRig();
        rig.pc.maxDecodeSize = 1280;
        rig.connect();

        ScreenRecordService service = rig.startMirroring();

        assertNotNull(service);
        assertTrue(rig.casting());
        assertEquals(1, rig.pc.mirrorRequests.size());
        // the PC's answer: its decode limit scales the 1080x2400 screen, AVC
        assertEquals(new Size(576, 1280), ScreenRecordManager.getInstance().encodeSize);
        assertTrue(rig.pc.videoFrameCount > 0);
        PcStandIn.VideoFrame first = rig.pc.videoFrames.get(0);
        assertTrue(first.keyFrame && first.codecConfig);
        rig.until(() -> rig.pc.videoFrameCount > 5, 3000);
        rig.pc.videoFrames.clear();
        rig.pc.sendIdrRequest();
        rig.until(() -> rig.pc.videoFrames.stream().anyMatch(f -> f.keyFrame), 3000);
        assertTrue(rig.pc.videoFrames.stream().anyMatch(f -> f.keyFrame && f.codecConfig));
    }
}
