/*
 * Runs an Android MediaCodec video encoder fed through an input Surface and forwards each encoded
 * buffer, framed with an 8-byte timestamp, to the ScreenRecordManager singleton's callback.
 * prepareEncoder, called from another thread, builds and starts the codec, picks bitrate and
 * profile, and returns the Surface to render into. run, this thread's loop, waits on lock until
 * needEncode is true and an encoder exists, then drains output buffers. lock and needEncode form
 * the handshake: prepareEncoder clears the flag while replacing the codec and raises it with
 * notifyAll once the new one runs, while onDestroy sets exit and wakes the loop so it ends and
 * releases the codec.
 */
package app.screen;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Surface;

import com.beltenor.common.L;
import com.beltenor.medialib.EncodeThread$EncoderCallback$StateEnum;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class VideoEncoder extends Thread {
    /**
     * Set by prepareEncoder: mime_type 1 gives AVC and any other value HEVC; it also picks the
     * profile search branch.
     */
    public String mimeType = "video/hevc";
    public final Object lock = new Object();
    /**
     * Becomes true on the first key-frame output; until then plain frames are dropped, so
     * forwarded output begins at a key frame.
     */
    public boolean keyFrameSeen = false;
    public int maxFps = 22;
    /**
     * Last codec-config buffer; it is copied in front of every key frame so each key-frame packet
     * carries it.
     */
    public byte[] codecConfig;
    /**
     * Both flags are volatile because onDestroy and prepareEncoder write them on other threads
     * while run reads them.
     */
    public volatile boolean exit = false;
    public volatile boolean needEncode = false;
    public boolean pauseApplied = false;
    public MediaCodec encoder;
    /**
     * Receives encoder state changes; onDestroy nulls it so nothing is reported after shutdown.
     */
    public EncoderStateHandler callback;
    public Surface inputSurface;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public VideoEncoder() {
        // Field initializers run before this body, so mimeType is always HEVC here and maxFps
        // always starts at 60.
        if ("video/hevc".equals(mimeType)) {
            maxFps = 60;
        }
    }

    /**
     * Stops the encode loop and wakes it if it is waiting.
     */
    public final void onDestroy() {
        L.i("EncodeThread onDestroy");
        exit = true;
        callback = null;
        // notifyAll wakes run from lock.wait; it loops back, sees exit and leaves to release the
        // codec. interrupt makes a current or later wait throw, which also ends the loop.
        synchronized (lock) {
            needEncode = true;
            lock.notifyAll();
        }
        interrupt();
    }

    /**
     * Returns null for a non-positive size or when no AVC profile is found while a callback is
     * set. Shares the this monitor with requestKeyFrame, so the two never overlap.
     */
    public final synchronized Surface prepareEncoder(final int width, final int height, int maxFps, int bitType, final int mime_type) throws IOException {
        int bit = 0;
        L.d("EncodeThread", "bitType:" + bitType + ",mime_type:" + mime_type + ",fps:" + maxFps);
        this.maxFps = maxFps;
        this.mimeType = mime_type == 1 ? "video/avc" : "video/hevc";
        // Returns before touching the codec, but maxFps and mimeType are already updated.
        if (width <= 0 || height <= 0) {
            return null;
        }

        int mWidth = width;
        int mHeight = height;
        // Rounds each dimension down to a multiple of 4, e.g. 1081x2401 becomes 1080x2400.
        final int w4 = mWidth % 4;
        final int h4 = mHeight % 4;
        if (width % 4 != 0) {
            mWidth = width - w4;
        }
        if (mHeight % 4 != 0) {
            mHeight = height - h4;
        }
        L.i("EncodeThread->prepareEncoder->" + mWidth + "x" + mHeight + " maxFps:" + maxFps);
        // Clearing needEncode makes run's next iteration wait on lock instead of reusing the codec
        // torn down below.
        synchronized (lock) {
            needEncode = false;
            lock.notifyAll();
        }
        if (encoder != null) {
            // Stop and release are tried separately so a failed stop still releases the old codec.
            try {
                encoder.stop();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            try {
                encoder.release();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            encoder = null;
        }
        // Bitrate in bits per second: type 1 is 7<<20 = 7,340,032 for AVC or 3,145,728 for HEVC;
        // type 2 is 2<<20 = 2,097,152 for AVC or 1,468,006 for HEVC; types 3, 4 and any other
        // value use one rate for both, e.g. type 4 gives 512*1024 = 524,288.
        if (bitType == 1) {
            bit = mime_type == 1 ? 7 << 20 : 3 * 1024 * 1024;
        } else if (bitType == 2) {
            bit = mime_type == 1 ? 2 << 20 : 1468006;
        } else if (bitType == 3) {
            bit = 838860;
        } else if (bitType == 4) {
            bit = 512 * 1024;
        } else {
            bit = 209715;
        }
        // Throws IOException out of the method when no encoder exists for the type.
        encoder = MediaCodec.createEncoderByType(mimeType);
        L.i("EncodeThread->prepareEncoder->bit:" + bit + " maxFps:" + this.maxFps + " name:" + encoder.getName());
        final MediaFormat format = MediaFormat.createVideoFormat(mimeType, mWidth, mHeight);
        // 颜色空间 从 MediaCodecInfo.CodecCapabilities 中选择
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        //码率
        format.setInteger(MediaFormat.KEY_BIT_RATE, bit);
        //I帧 /秒
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 6);
        //帧率
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 60);
        // The format always declares 60 fps, while max-fps-to-encoder caps the rate at
        // this.maxFps; repeat-previous-frame-after lets the codec resend the last frame when the
        // surface produces no new one.
        format.setInteger("repeat-previous-frame-after", 1000);
        format.setFloat("max-fps-to-encoder", this.maxFps);
        L.e("EncodeThread Build.VERSION_CODES.N=" + Build.VERSION_CODES.N);
        // Profile lookup is best effort: any exception is logged and configure runs without a
        // profile or level.
        try {
            final MediaCodecInfo.CodecCapabilities cc = encoder.getCodecInfo().getCapabilitiesForType(mimeType);
            MediaCodecInfo.CodecProfileLevel highestProfileLevel = null;
            int cprofile = 0;
            int mediaCodecLevel = 0;
            if ("video/hevc".equals(mimeType)) { // H.265: 查找 main 格式
                final MediaCodecInfo.CodecProfileLevel[] profileLevels = cc.profileLevels;
                final int length = profileLevels.length;
                int i = 0;
                // Keeps the last Main entry in the list, so the level is whatever that entry
                // reports.
                while (i < length) {
                    final MediaCodecInfo.CodecProfileLevel p = profileLevels[i];
                    if (p.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain) {
                        cprofile = p.profile;
                        mediaCodecLevel = p.level;
                    }
                    i++;
                }
            } else {// H.264处理
                // AVC candidates live in the shared ScreenRecordManager and are filled only when
                // its cache is empty; a later put for the same profile overwrites, keeping the
                // last listed level.
                if (ScreenRecordManager.getInstance().surfaceCache.values().size() == 0) {
                    for (final MediaCodecInfo.CodecProfileLevel p : cc.profileLevels) {
                        if (p.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
                            ScreenRecordManager.getInstance().tempBaseline = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                            ScreenRecordManager.getInstance().surfaceCache.put(p.profile, p);
                        }
                        if (p.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain) {
                            ScreenRecordManager.getInstance().tempProfileMain = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
                            ScreenRecordManager.getInstance().surfaceCache.put(p.profile, p);
                        }
                        if (p.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                            ScreenRecordManager.getInstance().tempProfileHigh = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                            ScreenRecordManager.getInstance().surfaceCache.put(p.profile, p);
                        }
                    }
                }
                // Takes the best cached profile and removes it, so calls step down: with all three
                // supported, the first call uses High, the next Main, the next Baseline, and the
                // fourth refills the empty cache and uses High again.
                if (ScreenRecordManager.getInstance().tempProfileHigh != 0) {
                    L.d("EncodeThread", "tempProfileHigh");
                    highestProfileLevel = ScreenRecordManager.getInstance().surfaceCache.remove(ScreenRecordManager.getInstance().tempProfileHigh);
                    ScreenRecordManager.getInstance().tempProfileHigh = 0;
                } else if (ScreenRecordManager.getInstance().tempProfileMain != 0) {
                    L.d("EncodeThread", "tempProfileMain");
                    highestProfileLevel = ScreenRecordManager.getInstance().surfaceCache.remove(ScreenRecordManager.getInstance().tempProfileMain);
                    ScreenRecordManager.getInstance().tempProfileMain = 0;
                } else if (ScreenRecordManager.getInstance().tempBaseline != 0) {
                    L.d("EncodeThread", "tempBaseline");
                    highestProfileLevel = ScreenRecordManager.getInstance().surfaceCache.remove(ScreenRecordManager.getInstance().tempBaseline);
                    ScreenRecordManager.getInstance().tempBaseline = 0;
                } else {
                    // No AVC profile: with a callback set it reports STATE_FALSE, shuts the thread
                    // down through onDestroy and returns null.
                    L.d("EncodeThread", "编码器启动失败");
                    if (null != callback) {
                        callback.onEncodeStateChanged(EncodeThread$EncoderCallback$StateEnum.STATE_FALSE);
                        onDestroy();
                        return null;
                    }
                }
                cprofile = highestProfileLevel.profile;
                mediaCodecLevel = highestProfileLevel.level;
            }
            // Profile and level go into the format only when both were found.
            if (cprofile > 0 && mediaCodecLevel > 0) {
                L.i("EncodeThread cprofile: have found profile=" + cprofile + "; level=" + mediaCodecLevel);
                format.setInteger(MediaFormat.KEY_PROFILE, cprofile);
                format.setInteger(MediaFormat.KEY_LEVEL, mediaCodecLevel);
            }
        } catch (Exception e) {
            L.i("EncodeThread cprofile: config exception ........");
        }
        // A configure failure is logged and rethrown to the caller.
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            L.e("EncodeThread suf mediaFormat:" + format);
        } catch (Exception e) {
            L.e("EncodeThread suf mediaFormat  e:" + e.getMessage());
            e.printStackTrace();
            throw e;
        }
        L.e("EncodeThread suf mediaFormat:" + format);
        // createInputSurface must come after configure and before start.
        inputSurface = encoder.createInputSurface();
        encoder.start();

        // Only now, with the new codec started, is needEncode raised and run woken to drain it.
        synchronized (lock) {
            L.i("EncodeThread LOCK_needEnCoder -----------needEncode=" + needEncode);
            needEncode = true;
            lock.notifyAll();
        }

        // STATE_SUCCESS is reported only after start; the caller renders into the returned
        // surface.
        if (callback != null) {
            callback.onEncodeStateChanged(EncodeThread$EncoderCallback$StateEnum.STATE_SUCCESS);
        }
        return inputSurface;
    }

    /**
     * Asks the running codec for a sync frame; it does nothing without an encoder, and failures
     * are only logged.
     */
    public final synchronized void requestKeyFrame() {
        try {
            L.e("EncodeThread  requestKey");
            if (encoder != null) {
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                encoder.setParameters(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e("EncodeThread  requestKey--e:" + e.toString());
        }
    }

    /**
     * Drains the codec until exit or an error break, then releases whatever encoder the field
     * holds.
     */
    @Override
    public final void run() {
        super.run();
        // preTime and count feed the fps log; error_count counts consecutive empty polls or
        // exceptions.
        long preTime = 0;
        int count = 0;
        int error_count = 0;

        while (!exit) {
            try {
                final MediaCodec codec;
                synchronized (lock) {
                    // wait until encoding is requested and the encoder is prepared
                    if (!needEncode || encoder == null) {
                        L.i("EncodeThread  run wait 11 needEncode:" + needEncode + " mEncoder is null=" + (encoder == null));
                        // The wait is not in a loop: after any wake-up control returns to the top
                        // and rechecks exit and this condition, while an interrupt breaks out and
                        // ends the thread.
                        try {
                            lock.wait();
                        } catch (final Exception e) {
                            break;
                        }
                        L.e("EncodeThread  run wait 11 out needEncode:" + needEncode);
                        continue;
                    }
                    // Copied under lock so the rest of the iteration uses one codec even if
                    // prepareEncoder replaces the field.
                    codec = encoder;
                }
                ByteBuffer outputBuffer = null;
                // Blocks up to 10 ms, since the timeout is in microseconds.
                final int index = codec.dequeueOutputBuffer(bufferInfo, 10000L);
                if (index < 0) {
                    // Each empty poll sleeps 3 ms; 500 in a row, roughly 500 x 13 ms or about 6.5
                    // s without output, report STATE_ERROR and end the loop unless exit is set.
                    // Other negative indices, such as format changes, fall through and polling
                    // continues.
                    if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        SystemClock.sleep(3);
                        error_count++;
                        if ((error_count % 500) == 0) {
                            if (!exit) {
                                L.e("EncodeThread   error_count=" + error_count + "，INFO_TRY_AGAIN_LATER index:" + index + ",surface is valid " + inputSurface.isValid());
                                if (null != callback) {
                                    callback.onEncodeStateChanged(EncodeThread$EncoderCallback$StateEnum.STATE_ERROR);
                                }
                                break;
                            }
                        }
                        continue;
                    }
                } else {
                    count++;
                    // Logs the average over each 3 s window, e.g. 90 buffers give 30; preTime
                    // starts at 0, so the first buffer logs 1/3 = 0 at once.
                    if (System.currentTimeMillis() - preTime >= 3000) {
                        preTime = System.currentTimeMillis();
                        L.i("fps", "EncodeThread-->encode----------->count:" + count / 3);
                        count = 0;
                    }
                    try {
                        outputBuffer = codec.getOutputBuffer(index);
                        if (outputBuffer != null) {
                            // Flags are compared for equality, so a buffer with any extra flag
                            // goes to the plain-frame branch; config buffers are only stored,
                            // never forwarded.
                            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) { // H.264/H.265配置帧
                                codecConfig = new byte[bufferInfo.size];
                                outputBuffer.get(codecConfig);
                                StringBuffer sb = new StringBuffer();
                                for (int j = 0; j < codecConfig.length; j++) {
                                    sb.append(codecConfig[j] + ",");
                                }
                                L.e("EncodeThread information->length:" + codecConfig.length + "\n" + sb.toString());
                            } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                                keyFrameSeen = true;

                                // key frame: 8-byte pts, then the codec config, then the frame data
                                final int length = codecConfig.length + 8 + bufferInfo.size;
                                // E.g. a 30-byte config and a 5000-byte frame give length 5038,
                                // with frame data starting at offset 38.
                                final byte[] videoData = new byte[length];
                                // Microseconds x 1000 gives nanoseconds, written big-endian: i = 0
                                // shifts by 56 for the top byte and i = 7 by 0, so
                                // 0x0102030405060708 becomes bytes 01 to 08.
                                final long pts = bufferInfo.presentationTimeUs * 1000;
                                final byte[] time = new byte[8];
                                for (int i = 0; i < 8; ++i) {
                                    time[i] = (byte) ((pts >> (64
                                            - (i + 1) * 8)) & 0xFF);
                                }
                                System.arraycopy(time, 0, videoData, 0, 8);
                                System.arraycopy(codecConfig, 0, videoData, 8, codecConfig.length);
                                outputBuffer.get(videoData, 8 + codecConfig.length, bufferInfo.size);
                                L.d("EncodeThread frame=>:: k, mOutputBits size=" + bufferInfo.size + " length:" + length);
                                // Forwarding needs a callback and needEncode, so output drained
                                // during shutdown or reconfiguration is dropped.
                                if (callback != null && needEncode && keyFrameSeen) {
                                    //当有一帧数据成功发送后，不会再记录错误次数，防止错误次数累加
                                    callback.manager.encodeErrorCount = 0;
                                    // video_change receives the whole packet; nothing is sent when
                                    // the manager has no callback.
                                    final ScreenRecordCallback screenCallback = ScreenRecordManager.getInstance().callback;
                                    if (screenCallback != null) {
                                        screenCallback.video_change(videoData);
                                    }
                                }

                            } else { // 其他帧，可能是I帧、P帧、B帧，
                                // Plain frames get the same 8-byte timestamp and no config, e.g.
                                // 1200 bytes become a 1208-byte packet.
                                final byte[] videoData = new byte[bufferInfo.size + 8];
                                final long pts = bufferInfo.presentationTimeUs * 1000;
                                final byte[] time = new byte[8];
                                for (int i = 0; i < 8; ++i) {
                                    time[i] = (byte) ((pts >> (64
                                            - (i + 1) * 8)) & 0xFF);
                                }
                                System.arraycopy(time, 0, videoData, 0, 8);
                                outputBuffer.get(videoData, 8, bufferInfo.size);
                                // Frames before the first key frame stop here because keyFrameSeen
                                // is still false.
                                if (callback != null && needEncode && keyFrameSeen) {
                                    //当有一帧数据成功发送后，不会再记录错误次数，防止错误次数累加
                                    callback.manager.encodeErrorCount = 0;
                                    final ScreenRecordCallback screenCallback = ScreenRecordManager.getInstance().callback;
                                    if (screenCallback != null) {
                                        screenCallback.video_change(videoData);
                                    }
                                }
                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Every dequeued index is returned to the codec and resets error_count,
                        // even when handling threw.
                        error_count = 0;
                        codec.releaseOutputBuffer(index, false);
                    }
                }
            } catch (final Exception e) {
                // Any exception in the iteration sleeps 6 ms and counts toward the same 500-step
                // limit as empty polls.
                try {
                    L.e("EncodeThread Exception   error_count=" + error_count + " e=" + e.toString());
                    SystemClock.sleep(6);
                    error_count++;
                    if ((error_count % 500) == 0) {
                        if (!exit) {
                            L.e("EncodeThread   error_count=" + error_count);
                            if (null != callback) {
                                callback.onEncodeStateChanged(EncodeThread$EncoderCallback$StateEnum.STATE_ERROR);
                            }
                            break;
                        }
                    }
                } catch (final Exception e1) {
                    L.e("EncodeThread IllegalStateException    e1=" + e1.toString());
                }
            }
        }
        // release encoder

        if (encoder != null) {
            // Release has its own try so it runs even if flush or stop throws; nulling the field
            // keeps a later prepareEncoder from stopping it again.
            try {
                encoder.flush();
                encoder.stop();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            try {
                encoder.release();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            encoder = null;
        }

        L.i("EncodeThread  exit---end---------------------stopSelf---------------- isExit:" + exit);
    }
}
