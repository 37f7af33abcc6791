package com.beltenor.medialib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.screen.ScreenStateReceiver;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.L;

import app.screen.AudioRecorder;
import app.screen.DrawableResIds;
import app.screen.PulseAnimationHandler;
import app.screen.ScreenRecordManager;
import app.screen.ScreenRecordSysOrientationListener;
import app.screen.VirtualDisplayCallback;

import app.handler.HandlerCallback;

import capture.AudioCaptureTask;

import app.recorder.AudioRecorderHolder;

/**
 * Foreground screen-capture service. Only one instance records at a time, gated by the
 * controller's isScreenRecording flag. It mirrors the default display into the controller's
 * encoder surface and captures system audio.
 */
public class ScreenRecordService_sys extends Service {

    /**
     * Set in onCreate from the real display size so that shortSide <= longSide whatever the
     * current rotation.
     */
    public int shortSide;
    public int longSide;

    /**
     * Captures 48 kHz stereo 16-bit PCM from REMOTE_SUBMIX. Any failure here is swallowed, and the
     * service keeps running without audio.
     */
    public void startAudio() {
        try {
            final int SAMPLE_RATE = 48000;    // 采样率
            final int CHANNEL = AudioFormat.CHANNEL_IN_STEREO; //声道数
            final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;  //编码精度
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
            L.d("ScreenRecordService_sys", "bufferSize:" + bufferSize);
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX,
                    SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
            // Once the controller reports serviceStarted, the record is handed to the shared
            // holder. Otherwise this service runs AudioRecorder on its own thread.
            if (ScreenRecordManager.getInstance().serviceStarted) {
                AudioRecorderHolder.getInstance().captureTask = new AudioCaptureTask(this, (AudioManager) getSystemService(AUDIO_SERVICE), 28);
                AudioRecorderHolder.getInstance().setAudioRecord(audioRecord);
            } else {
                AudioRecorder audioRecorder = AudioRecorder.getInstance();
                // 240 shorts of interleaved stereo are 120 frames, which is 2.5 ms at 48000 Hz.
                audioRecorder.audioBuffer = new short[240];
                L.i("AndroidBKRecorder->start 1 audioBuffer:" + audioRecorder.audioBuffer.length);
                L.i("AndroidBKRecorder->start 1 audioRecord:" + audioRecord);
                audioRecorder.audioRecord = audioRecord;
                new Thread(audioRecorder).start();
            }
        } catch (Exception e) {
        }
    }

    public String language = "zh";
    public final static int STATE_NONE = 0x0000;

    /**
     * Delayed message 1 posted from onStartCommand's failure path lands here. onDestroy clears all
     * pending messages.
     */
    public final Handler handler = new Handler(new HandlerCallback(6, this));
    public final Handler floatingHandler = new Handler(new PulseAnimationHandler(this, 3));

    public ImageView floatingView = null;

    public PowerManager.WakeLock wakeLock;
    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams;
    public Surface surface;
    public int orientation = 1;
    public DisplayManager displayManager = null;

    /**
     * Set first thing in onDestroy, so failures caused by teardown are not reported as
     * STATE_ERROR.
     */
    public boolean exiting = false;
    public ScreenStateReceiver screenReceiver = new ScreenStateReceiver(3, this);


    /**
     * Sizes of zero or less return at once. This is also what ends the retry recursion below.
     */
    public void startRecording(float width, float height) {
        L.i("ScreenRecordService_sys", "ScreenRecordService->startRec->width:" + width + " height:" + height);
        if (width <= 0 || height <= 0) {
            return;
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int angle = wm.getDefaultDisplay().getRotation();
        L.i("ScreenRecordService_sys", "ScreenRecordService>----startRec--rotation_change--- angle:" + angle + " width:" + width + " height:" + height);
        if (ScreenRecordManager.getInstance().callback != null) {
            ScreenRecordManager.getInstance().onRotationChanged(false, angle, (int) width, (int) height);
        }
        virtualDisplay = ScreenRecordManager.getInstance().virtualDisplay;
        // Detach the display from the old surface before releasing it, so the display never draws
        // into a released surface.
        if (virtualDisplay != null)
            virtualDisplay.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        try {
            surface = ScreenRecordManager.getInstance().startEncode(width, height);
        } catch (Exception e) {
            // Encoder rejected this size. Retry with the largest candidate strictly below the
            // failed long side. Example: 2400x1080 fails, so the retry limit is 1920. computeSize
            // then scales the real display, not the failed size, giving 1920x864.
            Size videoSize = new Size((int) width, (int) height);
            int size = Math.max(videoSize.getWidth(), videoSize.getHeight());
            int retry = 0;
            for (int i : sizeCandidates) {
                if (i < size) {
                    retry = i;
                    break;
                }
            }
            // When no candidate is smaller (long side <= 800), retry stays 0. computeSize(0) then
            // yields 0x0 and the next call returns at the size check. Each retry strictly lowers
            // the long side, so the recursion always ends.
            Size retrySize = computeSize(retry);

            L.i("ScreenRecordService_sys", "ScreenRecordService>----startRec err retry " + retry + " e:" + e.toString() + "\nfailedSize:" + width + "x" + height + " retrySize:" + retrySize.getWidth() + "x" + retrySize.getHeight());
            startRecording(retrySize.getWidth(), retrySize.getHeight());
            return;
        }
        try {
            if (displayManager != null) {
                // The virtual display is created once and reused. Later calls only swap its
                // surface and resize it.
                if (virtualDisplay == null) {
                    L.i("ScreenRecordService_sys", "ScreenRecordService>----startRec--start--createVirtualDisplay");
                    virtualDisplay = displayManager.createVirtualDisplay("mediaProjection", (int) width, (int) height, 1, surface, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, displayCallback, handler);
                }
            } else {
                L.e("ScreenRecordService_sys", "ScreenRecordService->startRec->e: displayManager is null break");
            }

            // Published even when null, so the controller never holds a stale display from this
            // service.
            ScreenRecordManager.getInstance().virtualDisplay = virtualDisplay;
            if (virtualDisplay == null) {
                L.i("ScreenRecordService_sys", "ScreenRecordService>----startRec--end--createVirtualDisplay virtualDisplay is null ");
                if (!exiting && ScreenRecordManager.getInstance().callback != null) {
                    ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_ERROR);
                }
                return;
            } else {
                L.i("ScreenRecordService_sys", "ScreenRecordService>----startRec--!=null start");
                // The surface must be attached before the encode thread starts, so the first
                // frames reach the encoder.
                virtualDisplay.setSurface(surface);
                virtualDisplay.resize((int) width, (int) height, 1);
                Thread thread = ScreenRecordManager.getInstance().encodeThread;
                // encodeThread must be a fresh, unstarted Thread. Starting one twice throws
                // IllegalThreadStateException, which ends up in the catch below as STATE_ERROR.
                if (thread != null) thread.start();
                L.i("ScreenRecordService_sys", "ScreenRecordService>----startRec--!=null end");
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e("ScreenRecordService_sys", "ScreenRecordService->startRec->e:" + e.toString() + " hashCode:" + hashCode());
            if (!exiting && ScreenRecordManager.getInstance().callback != null) {
                ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_ERROR);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public VirtualDisplay virtualDisplay;

    @Override
    public void onCreate() {
        super.onCreate();
        // A second instance, or one created while the controller is exiting, stops itself without
        // touching the shared state.
        if (ScreenRecordManager.getInstance().isExit || ScreenRecordManager.getInstance().isScreenRecording.get()) {
            L.e("ScreenRecordService_sys", "ScreenRecordService->onCreate sc  stopSelf isExit:" + ScreenRecordManager.getInstance().isExit + " " + hashCode());
            L.e("ScreenRecordService_sys", "ScreenRecordService->onCreate sc  stopSelf isScreenRecording:" + ScreenRecordManager.getInstance().isScreenRecording.get() + " " + hashCode());
            stopSelf();
            return;
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "tag:ScreenRunning");
        // Claimed before any other setup, so a concurrent onCreate sees the flag and stops.
        ScreenRecordManager.getInstance().isScreenRecording.set(true);
        if (ScreenRecordManager.getInstance().callback != null) {
            ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_ENCODE_SUCCESS);
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int angle = wm.getDefaultDisplay().getRotation();
        L.e("ScreenRecordService_sys", "ScreenRecordService->onCreate :" + hashCode() + " angle:" + angle + " " + hashCode());
        // Only ROTATION_0 counts as portrait here. onConfigurationChanged sets the real value
        // later.
        if (angle == Surface.ROTATION_0) {
            portrait = true;
        }
        displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        WindowManager wm1 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm1.getDefaultDisplay();
        Point sizePx = new Point();
        display.getRealSize(sizePx);
        shortSide = sizePx.x;
        longSide = sizePx.y;
        // Swap so shortSide holds the smaller dimension. Example: a landscape 2400x1080 gives 1080
        // and 2400.
        if (shortSide > longSide) {
            shortSide = longSide;
            longSide = sizePx.x;
        }
        L.i("ScreenRecordService_sys", "ScreenRecordService----------onCreate " + " dev:" + shortSide + "x" + longSide);
        ScreenRecordSysOrientationListener mOrientationListener = new ScreenRecordSysOrientationListener(this, this);
        if (mOrientationListener.canDetectOrientation()) {
            L.i("ScreenRecordService_sys", "ScreenRecordService>----------mOrientationListener 1");
            mOrientationListener.enable();
        } else {
            L.i("ScreenRecordService_sys", "ScreenRecordService>----------mOrientationListener 0");
            mOrientationListener.disable();
        }


        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // From API 34 on, registerReceiver takes an explicit export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(screenReceiver, filter);
        }
        // WakeLock is reference-counted by default, so every acquire needs its own release.
        // Releasing an unheld lock throws, hence the empty catch.
        if (AppConfigure.get_moon()) {
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock != null) {
                try {
                    wakeLock.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Starts at 0, which matches neither 1 nor 2. The first configuration pass therefore always
     * starts recording.
     */
    public int lastOrientation = 0;

    public final Object lock = new Object();
    public boolean portrait = false;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        synchronized (lock) {
            // Orientations other than landscape or portrait keep the previous values.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                L.e("ScreenRecordService_sys", "ScreenRecordService ORIENTATION_LANDSCAPE");
                portrait = false;
                orientation = 2;
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                L.e("ScreenRecordService_sys", "ScreenRecordService ORIENTATION_PORTRAIT");
                portrait = true;
                orientation = 1;
            }
        }
        int tmp = this.orientation;

        // Recording restarts only when the orientation actually flips. The size comes from the
        // controller's maxWidth.
        if (lastOrientation != tmp) {
            lastOrientation = tmp;
            int maxWidth = ScreenRecordManager.getInstance().maxWidth;
            Size size = computeSize(maxWidth);
            startRecording(size.getWidth(), size.getHeight());
        }

        String languageTmp = newConfig.getLocales().get(0).getLanguage();
        L.d("ScreenRecordService_sys", "ScreenRecordService changeLanguage=" + languageTmp);
        if (!language.equals(languageTmp)) {
            language = languageTmp;
        }
    }

    /**
     * Scales the real display size so its long side is at most maxWidth, keeping the aspect ratio.
     * Integer division truncates. Example: 1080x2400 with maxWidth 1920 gives 864x1920. A maxWidth
     * of 0 gives 0x0.
     */
    public Size computeSize(int maxWidth) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        int width = point.x;
        int height = point.y;
        int outw, outh;
        L.i("ScreenRecordService_sys", "ScreenRecordService onConfigurationChanged maxSize=" + maxWidth + " width=" + width + ",height=" + height);
        // only scales down, the long side is limited to maxWidth
        if (width > height) {
            if (width > maxWidth) {
                outw = maxWidth;
                outh = height * outw / width;
            } else {
                outw = width;
                outh = height;
            }
        } else {
            if (height > maxWidth) {
                outh = maxWidth;
                outw = width * outh / height;
            } else {
                outw = width;
                outh = height;
            }
        }
        return new Size(outw, outh);
    }

    /**
     * Must stay in descending order. The retry loop takes the first entry below the failed size as
     * the largest such candidate.
     */
    public final int[] sizeCandidates = new int[]{1920, 1788, 1600, 1280, 1024, 800};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Order matters: the configuration pass may start recording before audio and the
            // overlay start.
            onConfigurationChanged(getResources().getConfiguration());
            startAudio();
            showFloatingWindow();
        } catch (Exception e) {
            e.printStackTrace();
            L.e("ScreenRecordService_sys", "ScreenRecordService->onStartCommand->e:" + e.toString() + hashCode());
            // On any startup failure the projection intent is cleared. The service then leaves the
            // rest of the work to handler message 1, 200 ms later.
            ScreenRecordManager.getInstance().setProjectionIntent(null);
            handler.sendEmptyMessageDelayed(1, 200);
            return START_NOT_STICKY;
        }
        // Only the first matching extra is handled. The 720/1280 defaults apply only when width is
        // present without height.
        if (intent.hasExtra("width")) {
            final float width = intent.getFloatExtra("width", 720F);
            final float height = intent.getFloatExtra("height", 1280F);
            L.i("ScreenRecordService_sys", "ScreenRecordService exception width=" + width + ",height=" + height);
            startRecording(width, height);
        } else if (intent.hasExtra("setMoon")) {
            L.i("ScreenRecordService_sys", "ScreenRecordService setKeepScreen");
            if (floatingView != null) {
                floatingView.setKeepScreenOn(AppConfigure.get_moon());
            }
            if (AppConfigure.get_moon()) {
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
            } else {
                // Mirrors the wake-lock handling in onCreate, including the reference counting.
                if (wakeLock != null) {
                    try {
                        wakeLock.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else if (intent.hasExtra("notificationTitle")) {
            intent.getStringExtra("notificationTitle");
            intent.getIntExtra("notificationLogo", 0);
        }
        return START_NOT_STICKY;
    }

    public final VirtualDisplayCallback displayCallback = new VirtualDisplayCallback(this, 3);

    @Override
    public void onDestroy() {
        L.i("ScreenRecordService_sys", "ScreenRecordService->onDestroy start exitHandler " + hashCode());
        exiting = true;

        AudioRecorderHolder audioRecorderHolder = AudioRecorderHolder.getInstance();
        // Stop flags are cleared before the records are stopped, so the reading loops can see the
        // end.
        audioRecorderHolder.running = false;
        if (audioRecorderHolder.audioRecord != null) {
            try {
                audioRecorderHolder.audioRecord.stop();
                audioRecorderHolder.audioRecord.release();
                audioRecorderHolder.audioRecord = null;
                Thread.interrupted();
            } catch (Exception e) {
            }
        }

        AudioRecorder audioRecorder = AudioRecorder.getInstance();
        L.d("AndroidBKRecorder->stop ");
        audioRecorder.running = false;
        if (audioRecorder.audioRecord != null) {
            try {
                audioRecorder.audioRecord.stop();
                audioRecorder.audioRecord.release();
                audioRecorder.audioRecord = null;
            } catch (Exception e) {
            }
        }

        // Cleared here so a later onCreate is allowed to start recording.
        ScreenRecordManager.getInstance().isScreenRecording.set(false);

        if (windowManager != null && floatingView != null) {
            L.i("ScreenRecordService_sys", "ScreenRecordService->onDestroy  windowManager_displayView");
            windowManager.removeView(floatingView);
            windowManager = null;
            floatingView = null;
        }

        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } catch (Exception e) {
        }

        // Pending handler work is dropped before the display and surface it might use are
        // released.
        handler.removeCallbacksAndMessages(null);
        try {
            L.i("ScreenRecordService_sys", "ScreenRecordService->onDestroy  virtualDisplay is null " + (virtualDisplay == null));
            if (virtualDisplay != null) {
                // The virtual display is released before its surface, so it stops drawing first.
                virtualDisplay.release();
                virtualDisplay = null;
                L.i("ScreenRecordService_sys", "ScreenRecordService->onDestroy  virtualDisplay ");
            }
        } catch (Exception e) {
            L.e("ScreenRecordService_sys", "ScreenRecordService->onDestroy  virtualDisplay e:" + e.getMessage());
            e.printStackTrace();
        }
        try {
            if (surface != null) {
                surface.release();
                surface = null;
                L.i("ScreenRecordService_sys", "ScreenRecordService->onDestroy  surface ");
            }
        } catch (Exception e) {
            L.e("ScreenRecordService_sys", "ScreenRecordService->onDestroy  surface e:" + e.getMessage());
            e.printStackTrace();
        }
        super.onDestroy();
        L.i("ScreenRecordService_sys", "ScreenRecordService->onDestroy end\n");
    }

    /**
     * Adds a 1x1 overlay once, and only with overlay permission. windowManager and layoutParams
     * must already be set by onCreate.
     */
    public void showFloatingWindow() {
        L.i("ScreenRecordService_sys", "ScreenRecordService->showFloatingWindow  canDrawOverlays:" + Settings.canDrawOverlays(this));
        if (!Settings.canDrawOverlays(this)) {
            return;
        }
        if (floatingView == null) {
            Display display = windowManager.getDefaultDisplay();
            L.i("ScreenRecordService_sys", "ScreenRecordService->showFloatingWindow init" + " width:" + display.getWidth() + " height:" + display.getHeight());
            floatingView = new ImageView(ScreenRecordService_sys.this);
            floatingView.setImageResource(DrawableResIds.ic_ul_desk);
            layoutParams.width = 1;
            layoutParams.height = 1;
            windowManager.addView(floatingView, layoutParams);
            floatingHandler.sendEmptyMessage(0);
        }
    }
}
