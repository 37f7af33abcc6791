/*
 * Mirrors the default display into a video encoder surface through a MediaProjection and a
 * VirtualDisplay, and can capture playback audio as well, all from inside a foreground service.
 * onCreate shows the notification, takes locks, and registers the orientation, setting,
 * screen-state and display listeners. onStartCommand first receives the projection result intent
 * and starts capture by calling onConfigurationChanged, which goes through getSize to startRec.
 * Later intents restart capture, toggle the wake lock, or update the notification. Display,
 * surface and recording flags are shared with the ScreenRecordManager singleton, and onDestroy
 * undoes the setup and releases the display, surface, projection and locks.
 */
package com.beltenor.medialib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;


import app.screen.DrawableResIds;
import app.screen.FoldDisplayListener;
import app.screen.MediaProjectionCallback;
import app.screen.PulseAnimationHandler;
import app.screen.ScreenRecordOrientationListener;
import app.screen.ScreenRecordManager;
import app.screen.ScreenStateReceiver;
import app.screen.SettingsObserver;
import app.screen.AudioRecorder;
import app.screen.VirtualDisplayCallback;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.L;

import app.handler.HandlerCallback;

import permission.PermissionHelper;

import capture.AudioCaptureTask;

import app.recorder.AudioRecorderHolder;

public class ScreenRecordService extends Service {

    /**
     * Doubles as the initial configOrientation value and as the result code handed to
     * getMediaProjection. As a sentinel it matches no Configuration orientation constant, so the
     * first onConfigurationChanged call is never skipped as unchanged.
     */
    private static final int ERROR = -1;
    public static final int ZERO = 0;

    /**
     * Builds an ongoing notification whose tap opens the app's launch activity, then promotes the
     * given service to the foreground under id 110. Because every call reuses that id, a later
     * call replaces the visible text and icon. Any exception is printed and swallowed, including a
     * null launch intent from the package manager, and in that case startForeground is not
     * reached.
     */
    public static void showNotification(Service service, String text, int iconRes) {
        try {
            Notification.Builder builder = new Notification.Builder(service.getApplicationContext())
                    .setContentIntent(PendingIntent.getActivity(service, ZERO, service.getPackageManager().getLaunchIntentForPackage(service.getPackageName()).setFlags(268435456 | 2097152), 67108864))
                    .setSmallIcon(iconRes)
                    .setContentText(text)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis());
            // The channel id must equal the id of the channel created on the next line, or the
            // notification has no channel to be posted to.
            builder.setChannelId("110");
            ((NotificationManager) service.getSystemService("notification")).createNotificationChannel(new NotificationChannel("110", "screencapture", 2));
            Notification build = builder.build();
            build.defaults = 1;
            // Reusing id 110 is what lets the "notificationTitle" command in onStartCommand update
            // the text in place.
            service.startForeground(110, build);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the same object as ScreenRecordManager.virtualDisplay, because startRec reads it from
     * there and stores new displays back.
     */
    public VirtualDisplay virtualDisplay;
    /**
     * Encoder input surface returned by ScreenRecordManager.startEncode; startRec releases the
     * previous one before asking for a new one.
     */
    public Surface surface;
    public MediaProjection mediaProjection;
    public ImageView floatingView = null;
    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams;
    public String language = "zh";
    public int rotation = ZERO;
    public int displayId = ZERO;
    /**
     * volatile so that a value written by checkNeedRotate is visible to reads made on other
     * threads.
     */
    public volatile boolean needRotate = false;
    public boolean autoRotate = true;
    /**
     * Real display size normalised so that shortSide is at most longSide; for example a 2400x1080
     * reading becomes 1080 and 2400.
     */
    public int shortSide, longSide;

    /**
     * onStartCommand posts message 1 here, 200 ms delayed, when projection setup fails; onDestroy
     * clears its queue.
     */
    public final Handler exitHandler = new Handler(new HandlerCallback(5, this));
    public PowerManager.WakeLock wakeLock;
    /**
     * Registered in onCreate for screen on, screen off and user-present broadcasts; unregistered
     * and nulled in onDestroy.
     */
    public ScreenStateReceiver screenReceiver = new ScreenStateReceiver(2, this);

    /**
     * Kept in descending order, because startRec's retry takes the first entry strictly smaller
     * than the long side that failed.
     */
    public final int[] presetSizes = {1920, 1788, 1600, 1280, 1024, 800};

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public final void onCreate() {
        super.onCreate();
        // Reset so that the direct call from onStartCommand always passes the same-orientation
        // early return and starts capture.
        configOrientation = ERROR;
        // The foreground call comes before the early-exit check, so even an instance that stops
        // itself below has called startForeground.
        showNotification(this, "投屏中...", DrawableResIds.ic_ul_desk);
        // Blocks a second concurrent session: isScreenRecording is set further down in this method
        // and cleared only in onDestroy.
        if (ScreenRecordManager.getInstance().isExit || ScreenRecordManager.getInstance().isScreenRecording.get()) {
            L.e("ScreenRecordService", "ScreenRecordService->onCreate sc isExit stopSelf " + hashCode());
            stopSelf();
            return;
        }
        if (ScreenRecordManager.getInstance().callback != null) {
            ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_ENCODE_SUCCESS);
        }
        // 0 is PackageManager.PERMISSION_GRANTED. The lock taken here is released in onDestroy,
        // and only if it is still held.
        if (PermissionHelper.checkPermission(this, "android.permission.CHANGE_WIFI_MULTICAST_STATE") == 0) { // 有权限
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock("ScreenRecordService");
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();
        }
        try {
            // A value of 1 means auto-rotate is on; when the setting does not exist, auto-rotate
            // is treated as off.
            autoRotate = Settings.System.getInt(this
                            .getApplicationContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            autoRotate = false;
        }
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "tag:ScreenRunning");
        // Because the lock is not reference counted, a single release undoes any number of acquire
        // calls, so the repeated acquire in the "setMoon" command does not pile up.
        wakeLock.setReferenceCounted(false);
        ScreenRecordManager.getInstance().isScreenRecording.set(true);
        rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getRotation();
        L.e("ScreenRecordService", "ScreenRecordService->onCreate :" + hashCode() + " angle:" + rotation + " " + hashCode());
        // Only ROTATION_0 sets portrait here, and any other rotation leaves it false.
        // onConfigurationChanged later overwrites it from the real configuration.
        if (rotation == Surface.ROTATION_0) {
            portrait = true;
        }
        // These overlay parameters are used by showFloatingWindow, which checks the overlay
        // permission before adding a view. The flags stop the view from taking focus and let
        // touches outside it reach other windows.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type =
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity =
                Gravity.LEFT | Gravity.TOP;
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes the area taken by system bars, so the values are the full panel in
        // its current orientation; the swap below removes the orientation.
        display.getRealSize(point);
        shortSide = point.x;
        longSide = point.y;
        if (shortSide > longSide) {
            int _short = shortSide;
            shortSide = longSide;
            longSide = _short;
        }
        L.i("ScreenRecordService", "ScreenRecordService----------onCreate  dev:" + shortSide + "x" + longSide);

        mOrientationListener = new ScreenRecordOrientationListener(this, this);

        // The listener is enabled only when the sensor can report orientation, and onDestroy
        // disables it in either case.
        if (mOrientationListener.canDetectOrientation()) {
            L.i("ScreenRecordService", "ScreenRecordService>----------mOrientationListener 1");
            mOrientationListener.enable();
        } else {
            L.i("ScreenRecordService", "ScreenRecordService>----------mOrientationListener 0");
            mOrientationListener.disable();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // On API 34 and above the exported flag is passed explicitly; older releases use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(screenReceiver, filter);
        }

        // get_moon decides whether a full wake lock is held while casting. The same branch is
        // repeated for the "setMoon" command, and exceptions from release are ignored.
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

        // Watches the auto-rotate system setting; onDestroy unregisters it.
        rotationObserver = new SettingsObserver(this, new Handler(), 4);
        getContentResolver().registerContentObserver(
                android.provider.Settings.System.getUriFor(android.provider.Settings.System.ACCELEROMETER_ROTATION),
                false,
                rotationObserver);

        L.d("ScreenRecordService", "setDisplayFoldListener : ");
        DisplayManager displayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
        foldDisplayListener = new FoldDisplayListener(this, displayManager);
        // With a null handler, display callbacks arrive on the looper of the thread running
        // onCreate.
        displayManager.registerDisplayListener(foldDisplayListener, null);
    }

    /**
     * Builds an AudioRecord that captures other apps' media, alarm and game playback through the
     * current projection, as 48 kHz stereo 16-bit PCM with the minimum buffer size. It hands that
     * recorder and a new AudioCaptureTask to AudioRecorderHolder. mediaProjection must already be
     * set, which onStartCommand ensures before calling. Any failure is swallowed, so the session
     * continues without audio.
     */
    public final void startAudioCapture() {
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(48000, android.media.AudioFormat.CHANNEL_IN_STEREO, android.media.AudioFormat.ENCODING_PCM_16BIT);
            AudioManager systemService = (AudioManager) getSystemService(AUDIO_SERVICE);

            // 创建 AudioPlaybackCaptureConfiguration
            AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                    .addMatchingUsage(AudioAttributes.USAGE_MEDIA) // 可根据需要添加更多 Usage
                    .addMatchingUsage(AudioAttributes.USAGE_ALARM)
                    .addMatchingUsage(AudioAttributes.USAGE_GAME)
                    .build();

            // 创建 AudioFormat
            AudioFormat audioFormat = new AudioFormat.Builder()
                    .setEncoding(android.media.AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(48000)
                    .setChannelMask(android.media.AudioFormat.CHANNEL_IN_STEREO)
                    .build();

            // 创建 AudioRecord
            AudioRecord audioRecord = new AudioRecord.Builder()
                    .setAudioFormat(audioFormat)
                    .setBufferSizeInBytes(minBufferSize)
                    .setAudioPlaybackCaptureConfig(config)
                    .build();
            AudioRecorderHolder.getInstance().captureTask = new AudioCaptureTask(ScreenRecordService.this,
                    systemService,
                    24);
            AudioRecorderHolder.getInstance().setAudioRecord(audioRecord);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets needRotate when the configuration orientation disagrees with the display rotation. For
     * example, a portrait configuration with ROTATION_90 gives true, while a landscape one with
     * ROTATION_90 gives false. The window manager is fetched again if needed, because onDestroy
     * nulls the field.
     */
    public final void checkNeedRotate() {
        // 获取屏幕方向
        int orientation = getResources().getConfiguration().orientation;

        // 获取屏幕旋转角度
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            needRotate = rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180;
        } else {
            needRotate = rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270;
        }
        L.i("ScreenRecordService", "checkNeedRotate:" + orientation + " rotation:" + rotation + " needRotate:" + needRotate);
    }


    /**
     * Returns the capture size for a given limit on the longer side, where 0 means 1920. When
     * sessionState is 2, it returns fixed landscape sizes: 1280 gives 1280x720, 1920 gives
     * 1920x1080, and any other limit gives 960x540. Otherwise it scales the real display down to
     * the limit and keeps the aspect ratio. For example, 1080x2400 with a limit of 1920 gives
     * 1080*1920/2400 = 864, so the result is 864x1920. Integer division truncates, and sizes
     * already within the limit are returned unchanged.
     */
    public final Size getSize(int maxWidth) {
        // 获取屏幕的尺寸
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        int width = point.x;
        int height = point.y;
        L.i("ScreenRecordService", "ScreenRecordService onConfigurationChanged maxSize=" + maxWidth + " width=" + width + "," + "height=" + height);
        if (maxWidth == ZERO) {
            maxWidth = 1920;
        }
        if (ScreenRecordManager.getInstance().sessionState == 2) {
            if (maxWidth != 1280) {
                if (maxWidth != 1920) {
                    width = 960;
                    height = 540;
                } else {
                    width = 1920;
                    height = 1080;
                }
            } else {
                width = 1280;
                height = 720;
            }
        } else {
            if (width > height) {
                if (width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
            } else {
                if (height > maxWidth) {
                    width = width * maxWidth / height;
                    height = maxWidth;
                }
            }
        }
        return new Size(width, height);
    }

    /**
     * Adds a 2x2 ImageView overlay once per service lifetime, and only when the app may draw
     * overlays; screenWidth and screenHeight are only logged. After adding it, message 0 is sent
     * to overlayHandler. onDestroy removes the view.
     */
    public final void showFloatingWindow() {  // 显示悬浮窗口
        if (Settings.canDrawOverlays(this)) {
            L.i("ScreenRecordService", "ScreenRecordService->showFloatingWindow  canDrawOverlays:" + Settings.canDrawOverlays(this));
            if (floatingView == null) {
                //屏幕宽度
                Display display = windowManager.getDefaultDisplay();
                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();
                L.i("ScreenRecordService", "ScreenRecordService->showFloatingWindow init width:" + screenWidth + " height:" + screenHeight);

                floatingView = new ImageView(this);
                floatingView.setImageResource(DrawableResIds.ic_ul_desk);
                layoutParams.width = 2;
                layoutParams.height = 2;
                windowManager.addView(floatingView, layoutParams);
                overlayHandler.sendEmptyMessage(0);
            }
        }
    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // get Orientation
        if (newConfig.orientation == configOrientation) {
            return;
        }
        configOrientation = newConfig.orientation;
        // Cached surfaces belong to the old orientation and are dropped before the new size is
        // chosen.
        ScreenRecordManager.getInstance().surfaceCache.clear();
        // portrait and orientation are updated together under lock, so code that also synchronizes
        // on lock never sees them disagree.
        synchronized (lock) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                L.e("ScreenRecordService", "onConfigurationChanged ORIENTATION_LANDSCAPE");
                portrait = false;
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                L.e("ScreenRecordService", "onConfigurationChanged ORIENTATION_PORTRAIT");
                portrait = true;
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }
        // Before onStartCommand has obtained a projection, only the orientation fields are updated
        // and capture is not started.
        if (mediaProjection != null) {
            L.e("ScreenRecordService", "onConfigurationChanged ORIENTATION_PORTRAIT=" + savedOrientation);
            savedOrientation = orientation;
            Size size = getSize(ScreenRecordManager.getInstance().maxWidth);
            // Rotation is refreshed before startRec so that onRotationChanged reports the new
            // angle.
            rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay()
                    .getRotation();
            startRec(size.getWidth(), size.getHeight());
        }

        String changeLanguage = newConfig.getLocales().get(0).getLanguage();
        L.d("ScreenRecordService", "onConfigurationChanged changeLanguage=" + changeLanguage);
        if (!language.equals(changeLanguage)) {
            language = changeLanguage;
        }
    }


    public SettingsObserver rotationObserver;

    private OrientationEventListener mOrientationListener;

    private FoldDisplayListener foldDisplayListener;

    public WifiManager.MulticastLock multicastLock;

    /**
     * Passed to createVirtualDisplay in startRec, with overlayHandler as the thread its callbacks
     * run on.
     */
    public final VirtualDisplayCallback displayCallback = new VirtualDisplayCallback(this, 2);
    /**
     * Registered on the projection in onStartCommand and unregistered in onDestroy.
     */
    public final MediaProjectionCallback projectionCallback = new MediaProjectionCallback(this);
    /**
     * Carries the virtual display and projection callbacks as well as the message 0 sent by
     * showFloatingWindow; onDestroy clears its queue.
     */
    public final Handler overlayHandler = new Handler(new PulseAnimationHandler(this, 2));

    /**
     * Points the mirror at a new encoder surface of the given size. It pauses the manager,
     * detaches and releases the old surface, gets a new one from startEncode, and reports the
     * rotation. It then either creates the virtual display or resizes the existing one, and
     * finally starts the manager's encode thread. Sizes are truncated to int, and a zero or
     * negative size does nothing.
     */
    public final void startRec(float width, float height) {
        checkNeedRotate();
        ScreenRecordManager.getInstance().setPause(true);

        Size size = new Size((int) width, (int) height);
        L.i("ScreenRecordService", "ScreenRecordService->startRec->width:" + width + " height:" + height + " mediaProjection is null=" + (mediaProjection == null) + " ");
        if (width > 0 && height > 0) {
            // Reusing the manager's display means a display created by an earlier call is resized
            // rather than created again.
            virtualDisplay = ScreenRecordManager.getInstance().virtualDisplay;
            L.i("ScreenRecordService", "ScreenRecordService->startRec->displayId:" + displayId + " virtualDisplay:" + virtualDisplay);

            if (virtualDisplay != null) {
                try {
                    // The display is detached first so that it never renders into the surface
                    // released just below.
                    virtualDisplay.setSurface(null);
                } catch (Exception e) {
                    L.e("ScreenRecordService", "310 Exception "+e.getMessage());
                    e.printStackTrace();
                }
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }

            if (mediaProjection != null) {
                try {
                    try {
                        // When startEncode throws, the code below retries with the first preset
                        // smaller than the failed long side. For example, a failure at 1920x1080
                        // picks 1788, and on a 1080x2400 device getSize(1788) gives 804x1788,
                        // since 1080*1788/2400 truncates to 804. Each retry strictly shrinks the
                        // long side, so the recursion ends.
                        surface = ScreenRecordManager.getInstance().startEncode(width, height);
                    } catch (Exception e) {
                        // 编码器启动失败时按更小的预设尺寸重试
                        Size size2 = new Size((int) width, (int) height);
                        int max = Math.max(size2.getWidth(), size2.getHeight());
                        int[] sizes = presetSizes;
                        int count = sizes.length;
                        int nSize = 0;
                        for (int i = 0; i < count; i++) {
                            if (sizes[i] < max) {
                                nSize = sizes[i];
                                break;
                            }
                        }
                        Size size3 = getSize(nSize);
                        // When no smaller preset exists (the long side is 800 or less) or getSize
                        // cannot go smaller, the original exception is rethrown into the outer
                        // catch, which reports STATE_ERROR.
                        if (nSize == 0 || Math.max(size3.getWidth(), size3.getHeight()) >= max) throw e;
                        L.i("ScreenRecordService", "ScreenRecordService>----startRec err retry " + nSize + " e:" + e.toString() + "\nfailedSize:" + width + "x" + height + " retrySize:" + size3.getWidth() + "x" + size3.getHeight());
                        startRec(size3.getWidth(), size3.getHeight());
                        return;
                    }
                    L.i("ScreenRecordService", "----startRec--rotation_change--- angle:" + rotation + " width:" + width + " height:" + height + ",virtualDisplay is null" + (virtualDisplay == null) + " surface:" + surface);
                    if (ScreenRecordManager.getInstance().callback != null) {
                        ScreenRecordManager.getInstance().onRotationChanged(needRotate, rotation, (int) width, (int) height);
                    }
                    if (virtualDisplay == null) {
                        L.i("ScreenRecordService", "ScreenRecordService>----startRec--start--createVirtualDisplay");
                        // The display uses density 1 and the auto-mirror flag, and renders into
                        // the new encoder surface; it is stored back in the manager so that later
                        // calls resize it.
                        virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror" + displayId, (int) width, (int) height, 1,
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, displayCallback, this.overlayHandler);
                        ScreenRecordManager.getInstance().virtualDisplay = virtualDisplay;
                        if (virtualDisplay == null) {
                            L.i("ScreenRecordService", "ScreenRecordService>----startRec--end--createVirtualDisplay virtualDisplay is null ");
                            mediaProjection.stop();
                        } else {
                            L.i("ScreenRecordService", "ScreenRecordService>----startRec--end--createVirtualDisplay");
                        }
                        L.i("ScreenRecordService", "virtualDisplay info:" + virtualDisplay.toString());
                    } else {
                        L.i("ScreenRecordService", "ScreenRecordService>----startRec--start--resize");
                        // Resizing comes before attaching the new surface, so the display already
                        // matches the surface's dimensions when frames start.
                        virtualDisplay.resize((int) width, (int) height, 1);
                        L.i("ScreenRecordService", "ScreenRecordService>----startRec--end--resize");
                        virtualDisplay.setSurface(surface);
                    }

                    // The encode thread is supplied by the manager and started only after the
                    // display is feeding the surface.
                    Thread encodeThread = ScreenRecordManager.getInstance().encodeThread;
                    if (encodeThread != null) {
                        encodeThread.start();
                    }

                    return;
                } catch (Exception e2) {

                    e2.printStackTrace();
                    L.e("ScreenRecordService", "ScreenRecordService->startRec->e:" + e2.toString());
                    L.i("ScreenRecordService", "ScreenRecordService --cmd 15-->exitHandler " + hashCode());
                    // Errors are not reported to the callback while the manager is exiting.
                    if (!ScreenRecordManager.getInstance().isExit && ScreenRecordManager.getInstance().callback != null) {
                        ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_ERROR);
                    }
                    return;
                }
            }
            // Reached only when there is no projection; the capture size is left unused.
            L.e("ScreenRecordService", "ScreenRecordService->startRec->e: mediaProjection is null break");
        }
    }


    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The extras are checked in this order and only the first match is handled. "resultData"
        // starts a session, "width" restarts capture, "setMoon" toggles the wake lock, and
        // "notificationTitle" replaces the notification.
        if (intent.hasExtra("resultData")) {
            Intent resultData = intent.getParcelableExtra("resultData");
            L.i("ScreenRecordService", "ScreenRecordService->onStartCommand->resultData:" + resultData);

            try {
                mediaProjection =
                        ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                                .getMediaProjection(ERROR, resultData);
                if (projectionCallback != null) {
                    mediaProjection.registerCallback(this.projectionCallback, this.overlayHandler);
                }
                // Starts capture at once by calling the change handler with the current
                // configuration; the -1 set in onCreate guarantees it is not skipped.
                onConfigurationChanged(getResources().getConfiguration());
                if (PermissionHelper.checkPermission(this, "android.permission.RECORD_AUDIO") == 0) {//有权限
                    L.d("ScreenRecordService", "有声音权限");
                    startAudioCapture();
                }
                showFloatingWindow();

            } catch (Exception e) {
                e.printStackTrace();
                L.e("ScreenRecordService", "ScreenRecordService->onStartCommand->e:" + e.toString() + hashCode());
                ScreenRecordManager.getInstance().setProjectionIntent(null);
                // On failure the stored projection intent is cleared and exit message 1 is posted
                // 200 ms later.
                exitHandler.sendEmptyMessageDelayed(1, 200);
                return START_NOT_STICKY;
            }
        } else if (intent.hasExtra("width")) {
            if (mediaProjection == null) {
                ScreenRecordManager.getInstance().setProjectionIntent(null);
                if (ScreenRecordManager.getInstance().callback != null) {
                    ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_ERROR);
                }
            } else {
                // The width and height extras are only logged; the capture size always comes from
                // getSize with the manager's maxWidth.
                L.i("ScreenRecordService", "ScreenRecordService exception width=" + intent.getFloatExtra("width", 720) + ",height=" + intent.getFloatExtra("height", 1280));
                Size size = getSize(ScreenRecordManager.getInstance().maxWidth);
                startRec(size.getWidth(), size.getHeight());
            }


        } else if (intent.hasExtra("setMoon")) {
            L.i("ScreenRecordService", "ScreenRecordService setKeepScreen");
            if (null != floatingView) {
                // The overlay view's keep-screen-on flag follows the same setting as the wake
                // lock.
                floatingView.setKeepScreenOn(AppConfigure.get_moon());
            }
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
        } else if (intent.hasExtra("notificationTitle")) {
            // When no logo extra is given, 0 is passed as the icon resource.
            showNotification(this, intent.getStringExtra("notificationTitle"), intent.getIntExtra("notificationLogo", ZERO));
        }
        return START_NOT_STICKY;
    }


    @Override
    public final void onDestroy() {
        // Teardown runs in this order: listeners, then audio and overlay, then the receiver and
        // foreground state, then the display, surface and projection in that order, and finally
        // the locks.
        L.i("ScreenRecordService", "ScreenRecordService->onDestroy start exitHandler " + hashCode());
        if (rotationObserver != null) {
            getContentResolver().unregisterContentObserver(rotationObserver);
            rotationObserver = null;
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        if (foldDisplayListener != null) {
            ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(foldDisplayListener);
            foldDisplayListener = null;
        }

        // Both recorders are stopped on a new thread, so onDestroy does not wait for them.
        new Thread(() -> { AudioRecorderHolder.getInstance().stop(); AudioRecorder.getInstance().stop(); }).start();
        // Pending overlay messages are dropped before the view is removed below.
        overlayHandler.removeCallbacksAndMessages(null);

        // Clearing the flag lets the next service instance pass the check at the start of
        // onCreate.
        ScreenRecordManager.getInstance().isScreenRecording.set(false);
        if (windowManager != null && floatingView != null) {
            L.i("ScreenRecordService", "ScreenRecordService->onDestroy  windowManager_displayView");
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
            stopForeground(1);
        } catch (Exception ignored) {
        }
        exitHandler.removeCallbacksAndMessages(null);
        try {
            L.i("ScreenRecordService", "ScreenRecordService->onDestroy  virtualDisplay is null " + (virtualDisplay == null));
            // The display is released before the surface it renders into; the presentation
            // displays that remain are only logged.
            if (virtualDisplay != null) {
                L.i("ScreenRecordService", "ScreenRecordService->onDestroy  virtualDisplay info:" + virtualDisplay.toString());
                virtualDisplay.release();
                virtualDisplay = null;
                L.i("ScreenRecordService", "ScreenRecordService->onDestroy  virtualDisplay release");

                DisplayManager manager = (DisplayManager) ScreenRecordService.this.getSystemService(Context.DISPLAY_SERVICE);
                Display[] physicalDisplays = manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
                Log.e("ScreenRecordService", "----Display Count---  "+physicalDisplays.length);
                for (Display display : physicalDisplays) {
                    Log.e("ScreenRecordService", "----startRec-- Display name: " + display.getName() + " Display id: " + display.getDisplayId());
                }
            }
        } catch (Exception e) {
            L.e("ScreenRecordService", "ScreenRecordService->onDestroy  virtualDisplay e:"+e.getMessage());
            e.printStackTrace();
        }
        try {
            if (surface != null) {
                surface.release();
                surface = null;
                        L.i("ScreenRecordService", "ScreenRecordService->onDestroy  surface ");
            }
        } catch (Exception e) {
            L.e("ScreenRecordService", "ScreenRecordService->onDestroy  surface e:"+e.getMessage());
            e.printStackTrace();
        }

        try {
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection.unregisterCallback(projectionCallback);
                mediaProjection = null;
                L.i("ScreenRecordService", "ScreenRecordService->onDestroy  mediaProjection ");
            }
        } catch (Exception e) {
            L.e("ScreenRecordService", "ScreenRecordService->onDestroy  mediaProjection e:"+e.getMessage());
            e.printStackTrace();
        }

        // Locks are released only when held, since the wake lock may never have been acquired if
        // get_moon was off.
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        super.onDestroy();
        L.i("ScreenRecordService", "ScreenRecordService->onDestroy end\n");
    }


    /**
     * Set to the orientation each time onConfigurationChanged restarts capture.
     */
    public int savedOrientation;

    public boolean portrait = false;
    /**
     * Guards the paired updates to portrait and orientation in onConfigurationChanged.
     */
    public final Object lock = new Object();


    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Last orientation handled by onConfigurationChanged; onCreate resets it to -1 so that the
     * next call always proceeds.
     */
    public int configOrientation = ERROR;


}
