/*
 * Coordinates screen recording as a process-wide singleton. startRecording stores the size, frame
 * rate and bitrate settings and starts capture: through ScreenRecordService_sys for a system app,
 * through ScreenCaptureActivity otherwise. startEncode builds a VideoEncoder whose state changes
 * go to EncoderStateHandler. While recording, requestBitrate, setPause and onRotationChanged
 * adjust the live encoder and forward events to the registered callback. stopRecording sets isExit
 * before tearing down, then resets the counters and encode settings.
 */
package app.screen;

import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodecInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import app.util.ServiceUtils;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.L;
import com.beltenor.medialib.ScreenCaptureActivity;
import com.beltenor.medialib.ScreenRecordManager$ScreenRecordCallback$StateEnum;
import com.beltenor.medialib.ScreenRecordService_sys;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScreenRecordManager {
    private static final String TAG = "ScreenRecordManager";
    /**
     * Volatile, together with the double-checked lock in getInstance, so getInstance creates at
     * most one instance and other threads see it fully constructed.
     */
    public static volatile ScreenRecordManager instance;

    public static ScreenRecordManager getInstance() {
        if (instance == null) {
            synchronized (ScreenRecordManager.class) {
                if (instance == null) {
                    instance = new ScreenRecordManager();
                }
            }
        }
        return instance;
    }

    public ScreenRecordCallback callback;
    /**
     * EncoderStateHandler restarts the capture service only while this is true; startRecording and
     * stopRecording clear it.
     */
    public final AtomicBoolean isScreenRecording = new AtomicBoolean(false);
    public VideoEncoder encodeThread = null;
    /**
     * FoldDisplayListener also reads maxWidth when it recomputes the display size. bitRate selects
     * a tier in requestBitrate, where any value other than 1 to 4 gives the lowest rate.
     */
    public int maxWidth = 1920, frameRate = 60, bitRate = 1;//1高清2标清3流畅

    //  录屏结束标识
    public boolean isExit;
    public int frameCount = 0;
    public int keyFrameCount = 0;
    public int dropCount = 0;
    public VirtualDisplay virtualDisplay;

    public boolean serviceStarted = false;

    public Intent projectionIntent = null;

    public boolean isSystem = false;

    public ScreenRecordManager() {
        new Size(1, 1);
        new Size(1920, 1440);
        encodeSize = new Size(1920, 1080);
        // uid 1000 为系统应用
        isSystem = AppConfigure.getApplicationContext().getApplicationInfo().uid == 1000;
    }

    /**
     * EncoderStateHandler counts this up on each encoder state change and resets it on the fourth
     * call.
     */
    public int encodeErrorCount = 0;

    /**
     * The H.264 profiles the encoder reported, taken one at a time by VideoEncoder.prepareEncoder;
     * 0 once taken.
     */
    public int tempBaseline, tempProfileMain, tempProfileHigh;

    /**
     * The encode size the peer asked for; stopRecording puts it back to 1920x1080.
     */
    public Size encodeSize;

    public void setEncodeSize(Size size) {
        encodeSize = size;
    }

    /**
     * Passed to prepareEncoder; stopRecording puts it back to 1.
     */
    public int orientation = 1;

    /**
     * Synchronized so two callers cannot each build an encoder; any previous encoder is destroyed
     * and interrupted first. A system app always starts at bitrate tier 1, whatever bitRate holds.
     * Width and height are truncated to int for the encoder but kept as floats in
     * EncoderStateHandler for restarts.
     */
    public synchronized Surface startEncode(final float width, final float height) throws IOException {
        if (encodeThread != null) {
            encodeThread.onDestroy();
            encodeThread.interrupt();
            encodeThread = null;
        }
        encodeThread = new VideoEncoder();

        L.i("ScreenRecordManager", "ScreenRecordService->start encode");
        VideoEncoder encodeThread = this.encodeThread;
        encodeThread.callback = new EncoderStateHandler(this, width, height);
        if (isSystem) {
            Surface surface = encodeThread.prepareEncoder((int) width, (int) height, frameRate, 1, orientation);
            return surface;
        } else {
            Surface surface = encodeThread.prepareEncoder((int) width, (int) height, frameRate, bitRate, orientation);
            return surface;
        }
    }

    /**
     * Stores the tier, then, if an encoder exists, sets its live bitrate through MediaCodec
     * parameters while holding the encoder's monitor. Tiers 1 and 2 pick a higher value for
     * video/avc than for any other MIME type, so tier 2 with another type gives 1400000.
     * Exceptions from setParameters are logged, not rethrown, and bitRate keeps the new tier
     * either way.
     */
    public void requestBitrate(int bitRate_type) {
        bitRate = bitRate_type;
        L.e(TAG, "ScreenRecordManager->requestBitrate bitRate:" + bitRate);

        VideoEncoder encodeThread = this.encodeThread;
        if (encodeThread != null) {
            synchronized (encodeThread) {
                try {
                    L.e("EncodeThread  requestBitrate");
                    if (encodeThread.encoder != null) {
                        Bundle bundle = new Bundle();
                        int videoBitrate;
                        if (bitRate_type == 1) {
                            if (encodeThread.mimeType.equals("video/avc")) {
                                videoBitrate = 4400000;
                            } else {
                                videoBitrate = 3000000;
                            }
                        } else if (bitRate_type == 2) {
                            if (encodeThread.mimeType.equals("video/avc")) {
                                videoBitrate = 2000000;
                            } else {
                                videoBitrate = 1400000;
                            }
                        } else if (bitRate_type == 3) {
                            videoBitrate = 838860;
                        } else if (bitRate_type == 4) {
                            videoBitrate = 524288;
                        } else {
                            videoBitrate = 209715;
                        }
                        L.e("EncodeThread  requestBitrate:" + videoBitrate);
                        bundle.putInt("video-bitrate", videoBitrate);
                        encodeThread.encoder.setParameters(bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e("EncodeThread  requestKey--e:" + e.toString());
                }
            }
        }
    }

    //视频分辨率
    public float width, height;
 
    //旋转状态
    public boolean isRotated = false;
    public int rotation = 0;

    /**
     * Stores shortSide as width and longSide as height, then passes the arguments unchanged to the
     * callback if one is registered.
     */
    public void onRotationChanged(boolean isRotate, int rotation, int shortSide, int longSide) {
        this.rotation = rotation;
        this.isRotated = isRotate;
        height = longSide;
        width = shortSide;
        if (callback != null) {
            callback.rotation_change(isRotate, rotation, shortSide, longSide);
        }
    }

    /**
     * Through setPause, invisible content pauses the encoder and visible content resumes it with a
     * key frame request.
     */
    public void onAppVisibilityChanged(final boolean isVisible) {
        setPause(!isVisible);
        if (getInstance().callback != null) {
            getInstance().callback.appIsVisible(isVisible);
        }
    }

    public void setPause(final boolean isPause) {
        L.e(TAG, "ScreenRecordManager->setPause:" + isPause);
        VideoEncoder encodeThread = this.encodeThread;
        if (encodeThread != null) {
            L.e("EncodeThread  setPause:" + isPause);
            // The pause state changes only under lock, and notifyAll wakes any thread waiting
            // on it. Resuming requests a key frame, so the receiver gets a complete frame first.
            synchronized (encodeThread.lock) {
                encodeThread.needEncode = !isPause;
                encodeThread.lock.notifyAll();
                encodeThread.pauseApplied = false;
                if (!isPause) {
                    encodeThread.requestKeyFrame();
                }
            }
        }
    }

    public int sessionState = 0;

    public void setProjectionIntent(Intent intent) {
        this.projectionIntent = intent;
        try {
            if (virtualDisplay != null) {
                virtualDisplay.release(); // 释放显示资源
                virtualDisplay = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * A running session is stopped first, so its encoder and display are torn down before the new
     * settings take effect.
     */
    public void startRecording(final int maxWidth, final int frameRate, final int bitRate) {
        // 关闭上一次开启的参数
        if (isScreenRecording.get()) {
            stopRecording();
        }

        getInstance().isScreenRecording.set(false);
        this.maxWidth = maxWidth;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        // Tells stopRecording that a session was started, so it clears the service-running flag.
        serviceStarted = true;

        // The system path reports STATE_SUCCESS as soon as the service start is requested. The
        // other path goes through ScreenCaptureActivity, and it needs FLAG_ACTIVITY_NEW_TASK
        // because the activity is started from the application context.
        if (isSystem) {
            isExit = false;
            Intent intent = new Intent(AppConfigure.getApplicationContext(), ScreenRecordService_sys.class);
            AppConfigure.getApplicationContext().startService(intent);
            if (getInstance().callback != null)
                getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_SUCCESS);
        } else {
            isExit = false;
            AppConfigure.getApplicationContext().startActivity(
                    new Intent(AppConfigure.getApplicationContext(), ScreenCaptureActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
            );
        }
    }

    public void stopRecording() {
        // Set first so that MediaProjectionCallback.onStop and ScreenRecordService's pulse
        // animation see the stop as intended.
        isExit = true;
        // Logs the stack trace of a new exception to record which caller stopped recording.
        L.i(TAG, "ScreenRecordManager->stop------" + Log.getStackTraceString(new Exception("stop")));
        if (serviceStarted) {
            ServiceUtils.setServiceRunning(AppConfigure.getApplicationContext(), false);
        }
        serviceStarted = false;
        getInstance().isScreenRecording.set(false);
        if (encodeThread != null) {
            encodeThread.onDestroy();
            encodeThread = null;
        }

        //  释放显示资源
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }

        // Frame statistics and surfaceCache are reset so the next session starts from zero, and
        // encodeSize and orientation return to their defaults.
        getInstance().frameCount = 0;
        getInstance().dropCount = 0;
        getInstance().keyFrameCount = 0;
        getInstance().surfaceCache.clear();
        encodeSize = new Size(1920, 1080);
        orientation = 1;
    }

    /**
     * Maps Integer keys to codec profile levels; stopRecording empties it.
     */
    public final HashMap<Integer, MediaCodecInfo.CodecProfileLevel> surfaceCache = new HashMap<>();
}
