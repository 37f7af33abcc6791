package com.beltenor.medialib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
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

import com.beltenor.common.AppConfigure;
import com.beltenor.common.L;

import app.screen.DrawableResIds;
import app.screen.PulseAnimationHandler;
import app.screen.ScreenRecordCallback;
import app.screen.ScreenRecordManager;
import app.screen.VirtualDisplayCallback;

import java.io.IOException;
import java.util.Locale;

import app.handler.HandlerCallback;

/**
 * Records the default display into an MP4 file through MediaRecorder, fed by a mirrored virtual
 * display. The virtual display is kept in the ScreenRecordManager singleton, so it outlives
 * recorder restarts.
 */
public class ScreenRecordMP4Service_sys extends Service {
    private static final String TAG = "ScreenRecordMP4Service_sys";

    public Surface mSurface;
    public final Handler mHandler = new Handler(new PulseAnimationHandler(this, 1));

    public boolean isExit = false;

    public MediaRecorder mediaRecorder;

    public ImageView windowManager_displayView = null;
    public WindowManager mWindowManager = null;

    public String language = "zh";
    public String filePath = "";

    public PowerManager.WakeLock mWakeLock;
    public WindowManager.LayoutParams windowManager_wmParams;

    public DisplayManager displayManager = null;


    public VirtualDisplay virtualDisplay;

    public final Handler exitHandler = new Handler(new HandlerCallback(4, this));


    /**
     * Only landscape or portrait update mOrientation; any other value keeps the previous one.
     * Recording restarts only when the orientation differs from the last one handled. Because
     * mLastConfigurationOrientation starts as UNDEFINED, the first call always starts recording.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        synchronized (mOrientationLock) {
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    L.e(TAG, "ORIENTATION_LANDSCAPE");
                    mOrientation = Configuration.ORIENTATION_LANDSCAPE;
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    L.e(TAG, "ORIENTATION_PORTRAIT");
                    mOrientation = Configuration.ORIENTATION_PORTRAIT;
                    break;
                default:
                    break;
            }
        }
        if (mLastConfigurationOrientation != mOrientation) {
            mLastConfigurationOrientation = mOrientation;

            // The size depends only on maxWidth, so rotating does not swap width and height.
            Size formatSize = computeRecordSize(ScreenRecordManager.getInstance().maxWidth);

            startRec(formatSize.getWidth(), formatSize.getHeight());
        }

        Locale mLocale = newConfig.getLocales().get(0);
        String _language = mLocale.getLanguage();
        L.d(TAG, "changeLanguage=" + _language);

        if (!language.equals(_language)) {
            language = _language;
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Allows one recording at a time. The flag is set before anything else. A second start, or
        // a start while exiting, stops this service instead.
        if (!ScreenRecordManager.getInstance().isExit && !ScreenRecordManager.getInstance().isScreenRecording.get()) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "tag:ScreenRunning");
            ScreenRecordManager.getInstance().isScreenRecording.set(true);
            if (ScreenRecordManager.getInstance().callback != null) {
                // This success state is sent as soon as the guard passes, before any frame is
                // recorded.
                ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_ENCODE_MP4_SUCCESS);
            }
            mediaRecorder = new MediaRecorder();

            Display mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int angle = mDisplay.getRotation();
            L.e(TAG, "onCreate :" + hashCode() + " angle:" + angle + " " + hashCode());

            displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);

            windowManager_wmParams = new WindowManager.LayoutParams();
            windowManager_wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;//设置window type
            windowManager_wmParams.format = PixelFormat.RGBA_8888; //设置图片格式，效果为背景透明
            windowManager_wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            // NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
            windowManager_wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            //获取WindowManager
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.getDefaultDisplay().getRealSize(new Point());

            // Wake locks are reference-counted, so each acquire needs its own release. Releasing a
            // lock that is not held throws, and the empty catch absorbs that.
            if (AppConfigure.get_moon()) {
                if (mWakeLock != null) {
                    mWakeLock.acquire();
                }
            } else {
                if (mWakeLock != null) {
                    try {
                        mWakeLock.release();
                    } catch (Exception e) {

                    }
                }
            }
        } else {
            L.e(TAG, "onCreate sc  stopSelf isExit:" + ScreenRecordManager.getInstance().isExit + " " + hashCode());
            L.e(TAG, "onCreate sc  stopSelf isScreenRecording:" + ScreenRecordManager.getInstance().isScreenRecording.get() + " " + hashCode());
            stopSelf();
        }
    }

    public int mLastConfigurationOrientation = Configuration.ORIENTATION_UNDEFINED;
    public final Object mOrientationLock = new Object();
    public int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    public final int[] sizeArray = {1920, 1788, 1600, 1280, 1024, 800};

    /**
     * Only 1920, 1280 and 960 map to 16:9 sizes: 1920x1080, 1280x720 and 960x540. Any other value,
     * including 0, 1788 or 1600, gives 960x540. The real display size is read only for the log.
     */
    public final Size computeRecordSize(int maxWidth) {
        Size formatSize = null;

        Display mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        mDisplay.getRealSize(point);
        int width = point.x;
        int height = point.y;


        L.i(TAG, "onConfigurationChanged maxSize=" + maxWidth + " width=" + width + ",height=" + height);
        switch (maxWidth) {
            case 1920:
                formatSize = new Size(1920, 1920 * 9 / 16);
                break;
            case 1280:
                formatSize = new Size(1280, 1280 * 9 / 16);
                break;
            case 960:
                formatSize = new Size(960, 960 * 9 / 16);
                break;
            default:
                formatSize = new Size(960, 540);
                break;
        }
        return formatSize;
    }


    /**
     * Reconfigures the recorder for a new size and points the virtual display at the recorder's
     * input surface. It needs the mediaRecorder built in onCreate. Width and height are truncated
     * to int.
     */
    public final void startRec(float width, float height) {
        ScreenRecordManager$ScreenRecordCallback$StateEnum stateEnum = ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_MP4_ERROR;

        L.i(TAG, "startRec->width:" + width + " height:" + height);


        // reset returns the recorder to its initial state, so it can be configured again after an
        // earlier start.
        mediaRecorder.reset();

        L.d(TAG, "filePath:" + filePath);
        mediaRecorder.setOutputFile(filePath);
        // Sources must be set before the output format, and encoders, size and rates after it. Any
        // other order makes MediaRecorder throw IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoSize((int) width, (int) height);
        // 5 * 1024 * 1024 = 5,242,880 bits per second. Audio below is 128,000 bits per second,
        // stereo, at 44.1 kHz.
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(128 * 1000);
        mediaRecorder.setAudioChannels(2);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            L.e(TAG, "MediaRecorder prepare failed:" + e.getMessage());
            //发生错误结束暂停、录制和开始
            try {
                if (mediaRecorder != null) {
                    //发生错误结束暂停、录制和开始
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            } catch (Exception e_) {
            }
        }

        // A non-positive size returns here, after prepare, with the recorder not started.
        if (width <= 0 || height <= 0) {
            return;
        }

        Display mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int angle = mDisplay.getRotation();


        L.i(TAG, "----startRec--rotation_change--- angle:" + angle + " width:" + width + " height:" + height);
        ScreenRecordCallback callback = ScreenRecordManager.getInstance().callback;
        if (callback != null) {
            ScreenRecordManager.getInstance().onRotationChanged(false, angle, (int) width, (int) height);
        }

        // The display is detached before the old surface is released, so it never draws into a
        // released surface.
        virtualDisplay = ScreenRecordManager.getInstance().virtualDisplay;
        if (virtualDisplay != null) {
            virtualDisplay.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        try {
            // getSurface is only valid after a successful prepare and throws otherwise.
            mSurface = mediaRecorder.getSurface();
        } catch (Exception e) {
            final Size size = new Size((int) width, (int) height);
            int maxSize = Math.max(size.getWidth(), size.getHeight());
            int retrySize = 0;
            // Picks the first entry smaller than the larger side. For example, 1920x1080 gives
            // 1788. If the larger side is 800 or less, it stays 0. The result is only logged.
            for (int i : sizeArray) {
                if (i < maxSize) {
                    retrySize = i;
                    break;
                }
            }

            final Size retrySizeFormat = computeRecordSize(retrySize);

            L.e(TAG, "----startRec err retry " + retrySize + " e:" + e.toString() + "\n" + "failedSize:" + width + "x" + height + " retrySize:" + retrySizeFormat.getWidth() + "x" + retrySizeFormat.getHeight());

            return;
        }
        try {
            if (displayManager != null) {
                // An existing display is reused and only retargeted below. A new one is created
                // with density 1, mirrors the default display, and runs its callbacks on
                // exitHandler.
                if (virtualDisplay == null) {
                    L.i(TAG, "----startRec--start--createVirtualDisplay");
                    virtualDisplay = displayManager.createVirtualDisplay("mediaProjection",
                            (int) width, (int) height, 1,
                            mSurface, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                            virtualDisplayCallback, exitHandler);
                }
            } else {
                L.e(TAG, "startRec->e: displayManager is null break");
            }


            // This is stored even when null, so the next call tries to create the display again.
            ScreenRecordManager.getInstance().virtualDisplay = virtualDisplay;
            if (virtualDisplay == null) {
                L.i(TAG, "----startRec--end--createVirtualDisplay virtualDisplay is null ");
                // isExit suppresses error reports once onDestroy has started.
                if (!isExit && ScreenRecordManager.getInstance().callback != null) {
                    ScreenRecordManager.getInstance().callback.screen_state_change(stateEnum);
                }
            } else {
                L.i(TAG, "---startRec--!=null start");
                virtualDisplay.setSurface(mSurface);

                // When an existing display is reused, resize keeps it matching the recorder's new
                // video size.
                virtualDisplay.resize((int) width, (int) height, 1);
                // start must follow both prepare and the surface hookup.
                mediaRecorder.start();
                L.i(TAG, "---startRec--!=null end");
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "startRec->e:" + e.toString() + " hashCode:" + hashCode());
            if (!isExit && ScreenRecordManager.getInstance().callback != null) {
                ScreenRecordManager.getInstance().callback.screen_state_change(stateEnum);
            }
        }
    }

    public final VirtualDisplayCallback virtualDisplayCallback = new VirtualDisplayCallback(this, 1);


    /**
     * Any exception here, including from startRec through onConfigurationChanged, clears the
     * projection intent and posts message 1 to exitHandler after 200 ms. START_NOT_STICKY keeps
     * the system from restarting the service with a null intent.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {


        if (intent.hasExtra("filePath")) {
            filePath = intent.getStringExtra("filePath");
        }

        try {
            onConfigurationChanged(this.getResources().getConfiguration());
            showFloatingWindow();
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "onStartCommand->e:" + e.toString() + hashCode());
            ScreenRecordManager.getInstance().setProjectionIntent(null);
            exitHandler.sendEmptyMessageDelayed(1, 200);
            return START_NOT_STICKY;
        }

        // The extras are checked in order, so width takes precedence over setMoon and
        // notificationTitle. The width branch restarts recording again, after the restart already
        // done through onConfigurationChanged.
        if (intent.hasExtra("width")) {                   //修改屏幕

            // The defaults apply only when an extra is missing: 720 for width and 1280 for height.
            float mWidth = intent.getFloatExtra("width", 720);
            float mHeight = intent.getFloatExtra("height", 1280);
            L.i(TAG, "exception width=" + mWidth + ",height=" + mHeight);
            startRec(mWidth, mHeight);


        } else if (intent.hasExtra("setMoon")) {
            L.i(TAG, "setKeepScreen");
            if (windowManager_displayView != null) {
                windowManager_displayView.setKeepScreenOn(AppConfigure.get_moon());
            }
            if (AppConfigure.get_moon()) {
                if (mWakeLock != null) {
                    mWakeLock.acquire();
                }
            } else {
                if (mWakeLock != null) {
                    try {
                        mWakeLock.release();
                    } catch (Exception e) {

                    }
                }
            }
        } else if (intent.hasExtra("notificationTitle")) {
            intent.getStringExtra("notificationTitle");
            intent.getIntExtra("notificationLogo", 0);
        }


        return START_NOT_STICKY;
    }

    /**
     * The view is added only once, and only with overlay permission. Without that permission
     * nothing is shown and no error is raised.
     */
    public final void showFloatingWindow() {
        L.i(TAG, "showFloatingWindow  canDrawOverlays:" + Settings.canDrawOverlays(this));
        if (Settings.canDrawOverlays(this)) {
            if (windowManager_displayView == null) {
                Display mDisplay = mWindowManager.getDefaultDisplay();
                L.i(TAG, "showFloatingWindow init width:" + mDisplay.getWidth() + " height:" + mDisplay.getHeight());
                windowManager_displayView = new ImageView(this);
                windowManager_displayView.setImageResource(DrawableResIds.ic_ul_desk);

                // The window is 1x1 pixel at the top-left corner.
                windowManager_wmParams.width = 1;
                windowManager_wmParams.height = 1;

                mWindowManager.addView(windowManager_displayView, windowManager_wmParams);
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public final void onDestroy() {
        L.i(TAG, ">onDestroy start exitHandler " + hashCode());
        // Set first so that startRec's error paths stop reporting states during teardown.
        isExit = true;
        ScreenRecordManager.getInstance().isScreenRecording.set(false);
        try {
            if (mediaRecorder != null) {
                // stop throws when the recorder was never started, and the empty catch absorbs
                // that.
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception e) {
        }
        if (mWindowManager != null && windowManager_displayView != null) {
            L.i(TAG, "ScreenRecordService->onDestroy  windowManager_displayView");
            mWindowManager.removeView(windowManager_displayView);
            mWindowManager = null;
            windowManager_displayView = null;
        }

        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Exception e) {

        }

        // Drops pending exit messages and queued virtual display callbacks before the display is
        // released.
        exitHandler.removeCallbacksAndMessages(null);

        try {
            L.i(TAG, ">onDestroy  virtualDisplay is null " + (virtualDisplay == null));
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
                L.i(TAG, "onDestroy  virtualDisplay ");
            }
        } catch (Exception e) {
            L.e(TAG, "onDestroy  virtualDisplay e:" + e.getMessage());
            e.printStackTrace();
        }

        try {

            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
                L.i(TAG, "onDestroy  surface ");
            }
        } catch (Exception e) {
            L.e(TAG, "onDestroy  surface e:" + e.getMessage());
            e.printStackTrace();
        }

        super.onDestroy();
        L.i(TAG, "onDestroy end" + "\n");
    }
}
