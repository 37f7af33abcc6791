package com.beltenor.medialib;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The phone's video encoder with a surface input, for the tests: Robolectric's ShadowMediaCodec
 * only codes buffers the app queues, while a screen encoder takes its frames from its input
 * surface. Once an encoder configured with COLOR_FormatSurface starts, a frame reaches the surface
 * every 20 ms and comes out as Annex-B (H.264 or HEVC by the format's mime): the codec config
 * first, then a key frame, then delta frames, and a key frame again after each request-sync
 * parameter; a video-bitrate parameter retunes the running rate (bitrate). Stop and release end the frames. Registered for every test in robolectric.properties.
 */
@Implements(MediaCodec.class)
public class ShadowScreenEncoder extends ShadowMediaCodec {
    private volatile boolean running;
    private volatile boolean syncRequested;
    public volatile int bitrate;

    @Implementation
    protected void native_start() {
        super.native_start();
        MediaFormat format = getInputFormat();
        if (format == null || !format.containsKey(MediaFormat.KEY_COLOR_FORMAT)
                || format.getInteger(MediaFormat.KEY_COLOR_FORMAT) != MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
            return;
        }
        boolean hevc = MediaFormat.MIMETYPE_VIDEO_HEVC.equals(format.getString(MediaFormat.KEY_MIME));
        running = true;
        syncRequested = true;
        Thread screen = new Thread(() -> {
            try {
                queue(hevc ? new byte[]{0, 0, 0, 1, 0x40, 1, 0, 0, 0, 1, 0x42, 1, 0, 0, 0, 1, 0x44, 1}
                        : new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0, 0, 1, 0x68, (byte) 0xce}, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                for (long pts = 0; running; pts += 20000) {
                    boolean key = syncRequested;
                    syncRequested = false;
                    byte[] nal = key ? (hevc ? new byte[]{0, 0, 0, 1, 0x26, 1, 7} : new byte[]{0, 0, 0, 1, 0x65, 7})
                            : (hevc ? new byte[]{0, 0, 0, 1, 0x02, 1, 9} : new byte[]{0, 0, 0, 1, 0x41, 9});
                    queue(nal, pts, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                running = false; // the codec was stopped or released under the frame
            }
        }, "screen-surface");
        screen.setDaemon(true);
        screen.start();
    }

    private void queue(byte[] frame, long ptsUs, int flags) {
        int index = -1;
        while (running && index < 0) {
            index = native_dequeueInputBuffer(10000);
        }
        if (index < 0) {
            return;
        }
        ByteBuffer in = getBuffer(true, index);
        in.clear();
        in.put(frame);
        native_queueInputBuffer(index, 0, frame.length, ptsUs, flags);
    }

    @Implementation
    protected void setParameters(String[] keys, Object[] values) {
        List<String> names = Arrays.asList(keys);
        if (names.contains(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME)) {
            syncRequested = true;
        }
        if (names.contains(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE)) {
            bitrate = (Integer) values[names.indexOf(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE)];
        }
    }

    @Implementation
    protected void native_stop() {
        running = false;
    }

    @Implementation
    protected void native_release() {
        running = false;
    }
}
