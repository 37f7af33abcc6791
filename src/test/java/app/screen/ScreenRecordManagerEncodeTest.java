package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.media.MediaFormat;

import com.beltenor.common.AppConfigure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordManagerEncodeTest {
    @After
    public void tearDown() {
        ScreenRecordManager.instance = null;
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void encodeSettingsReachTheEncoderFormat() throws Exception {
        MediaFormat[] configured = new MediaFormat[1];
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                    }

                    @Override
                    public void onConfigured(MediaFormat format, android.view.Surface surface,
                                             android.media.MediaCrypto crypto, int flags) {
                        configured[0] = format;
                    }
                }));
        AppConfigure.configure(RuntimeEnvironment.getApplication());
        ScreenRecordManager manager = ScreenRecordManager.getInstance();
        // codec 1 is AVC, as the peer's videoCodec sets it; bitrate level 2, 30 fps
        manager.orientation = 1;
        manager.frameRate = 30;
        manager.bitRate = 2;

        manager.startEncode(1082f, 2341f);

        MediaFormat format = configured[0];
        assertNotNull(format);
        assertEquals(MediaFormat.MIMETYPE_VIDEO_AVC, format.getString(MediaFormat.KEY_MIME));
        // sizes are rounded down to a multiple of 4
        assertEquals(1080, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(2340, format.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(2 << 20, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(30f, format.getFloat("max-fps-to-encoder"), 0f);
        manager.stopRecording();
    }
}
