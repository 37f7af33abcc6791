package com.beltenor.medialib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.View;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import app.screen.ScreenRecordManager;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class MirrorQualityTest {
    private MirrorRig rig;

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void storedQualityAndFrameRateShapeTheEncoder() throws Exception {
        MediaFormat[] configured = new MediaFormat[1];
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        configured[0] = format;
                    }
                }));
        rig = new MirrorRig();
        // as ProjectionSettingsActivity stores them: low quality, 60 fps
        PreferenceUtils.INSTANCE.applyInt("tuning_state", 3);
        PreferenceUtils.INSTANCE.applyInt("fps_rate_state", 2);
        rig.connect();

        rig.startMirroring();

        MediaFormat format = configured[0];
        assertNotNull(format);
        // the 1080x2400 screen capped at 860 on its long side, width down to a multiple of 4
        assertEquals(384, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(860, format.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(838860, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(60f, format.getFloat("max-fps-to-encoder"), 0f);

        // HD picked in the main screen's tuning window while mirroring (onCheckTuning, showTuningState;
        // the layout and code keep its row hidden, so the tap goes straight to its handler)
        AppHost.tap(rig.main, "onCheckTuning");
        rig.host.run(100);
        for (View window : AppHost.windows()) {
            View hd = window.findViewById(R.id.tvHDTuning);
            if (hd != null) hd.performClick();
        }
        ShadowScreenEncoder encoder = Shadow.extract(ScreenRecordManager.getInstance().encodeThread.encoder);
        assertEquals(4400000, encoder.bitrate);
    }
}
