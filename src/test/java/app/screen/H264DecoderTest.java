package app.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class H264DecoderTest {
    // pts, then SPS (Baseline, 1920x1088 cropped to 1080), PPS and an IDR slice, as Annex-B
    private static final byte[] KEY_FRAME = {0, 0, 0, 0, 0, 0, 0x03, (byte) 0xE8,
            0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x28, (byte) 0xDA, 0x01, (byte) 0xE0, 0x08, (byte) 0x9F, (byte) 0x95,
            0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80,
            0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21};
    // a delta frame that comes before any key frame
    private static final byte[] DELTA_FRAME = {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0x41, (byte) 0x9A, 0x02};

    private H264Decoder decoder;

    @After
    public void tearDown() {
        decoder.isRunning = false;
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void keyFrameFromQueueConfiguresCodecAndReportsSize() throws Exception {
        LinkedBlockingQueue<byte[]> decoded = new LinkedBlockingQueue<>();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> {
                    byte[] unit = new byte[in.remaining()];
                    in.get(unit);
                    decoded.add(unit);
                    out.put(unit);
                }));
        CountDownLatch sized = new CountDownLatch(1);
        int[] size = new int[2];
        LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        queue.add(DELTA_FRAME);
        queue.add(KEY_FRAME);
        decoder = new H264Decoder(queue, new Surface(new SurfaceTexture(0)), new DecoderCallback() {
            @Override
            public void decoderCallback(int value) {
            }

            @Override
            public void decoderCallback(int value, float speed, int state) {
            }

            @Override
            public void decoderSizeChage(int width, int height, MediaFormat format) {
                size[0] = width;
                size[1] = height;
                sized.countDown();
            }
        });
        decoder.startDecoder();

        assertTrue(sized.await(5, TimeUnit.SECONDS));
        assertEquals(1920, size[0]);
        assertEquals(1080, size[1]);
        // the key frame reaches the codec without its 8-byte pts; the delta frame before it never does
        assertArrayEquals(Arrays.copyOfRange(KEY_FRAME, 8, KEY_FRAME.length), decoded.poll(5, TimeUnit.SECONDS));
        assertTrue(decoder.isPlaying);
        assertEquals(0, queue.size());
    }
}
