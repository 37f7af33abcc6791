package com.beltenor.medialib;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.L;

import app.screen.DrawableResIds;
import app.screen.ProjectionCallback;
import app.screen.PulseAnimationHandler;
import app.screen.ScreenRecordManager;
import app.screen.VirtualDisplayCallback;

import java.io.IOException;

import app.handler.HandlerCallback;

import permission.PermissionHelper;

/**   
* Description: 系统内录制服务   
*/

public class ScreenRecordMP4Service extends Service {
    private static final String TAG = "ScreenRecordMP4Service";

    public ImageView floatingView = null;
    public MediaRecorder mediaRecorder;

    public String filePath = "";
    public WindowManager.LayoutParams layoutParams; // 在 Android 8.0 及更高版本上，你需要使用 TYPE_APPLICATION_OVERLAY 来显示系统级窗口。
    public boolean isExiting = false;  //如果正在退出不进行录屏

    public int shortSide, longSide; // 屏幕短边与长边


    public final int[] presetSizes = new int[]{1920, 1788, 1600, 1280, 1024, 800};

    // 旋转横竖显示
    public final Object orientationLock = new Object();
    public int lastOrientation = Configuration.ORIENTATION_UNDEFINED;
    public int currentOrientation = Configuration.ORIENTATION_PORTRAIT;

    public WifiManager.MulticastLock multicastLock; // wifi 多播锁
    public PowerManager.WakeLock wakeLock; // 屏幕常亮锁

    public String language = "zh";

    public WindowManager windowManager = null;

    public VirtualDisplay virtualDisplay;
    public Surface surface;
    public MediaProjection mediaProjection;


    public final Handler exitHandler = new Handler(new HandlerCallback(3, this));


    public final VirtualDisplayCallback displayCallback = new VirtualDisplayCallback(this, 0);
    public final ProjectionCallback projectionCallback = new ProjectionCallback(this);
    public final Handler floatingWindowHandler = new Handler(new PulseAnimationHandler(this, 0));

    // 动态展示悬浮窗口
    public void showFloatingWindow() {
        L.i(TAG, "ScreenRecordService->showFloatingWindow  canDrawOverlays:" + Settings.canDrawOverlays(this));
        if (Settings.canDrawOverlays(this)) {

            if (floatingView == null) {

                Display defaultDisplay = windowManager.getDefaultDisplay();
                L.i(TAG, "ScreenRecordService->showFloatingWindow init width:" + defaultDisplay.getWidth() + " height:" + defaultDisplay.getHeight());

                floatingView = new ImageView(this);
                floatingView.setImageResource(DrawableResIds.ic_ul_desk);
                // A 2x2-pixel overlay; message 0 goes to PulseAnimationHandler. The null check
                // above keeps the view from being added twice.
                layoutParams.width = 2;
                layoutParams.height = 2;
                windowManager.addView(floatingView, layoutParams);
                floatingWindowHandler.sendEmptyMessage(0);

            }
        }
    }


    //计算视频尺寸
    public Size computeVideoSize(int maxWidth) {
        // 获取屏幕原始分辨率
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = windowManager.getDefaultDisplay();
        Point screenPoint = new Point();
        mDisplay.getRealSize(screenPoint);
        int screenWidth = screenPoint.x;
        int screenHeight = screenPoint.y;
        L.i(TAG,"ScreenRecordService onConfigurationChanged maxSize="+maxWidth+" width="+screenWidth+",height="+screenHeight);

        int maxSize = maxWidth;
        if (maxSize == 0) {
            maxSize = 1920;
        }

        int videoWidth;
        int videoHeight;

        // Only maxSize decides the result; the screen size read above is just logged. 0 maps to
        // 1920x1080 and 1280 to 1280x720. Every other value, including the presets 1788, 1600,
        // 1024 and 800, maps to 960x540. The size is landscape 16:9 whatever the current
        // orientation.
        switch (maxSize) {
            case 1280:
                videoWidth = 1280;
                videoHeight = 720;
                break;
            case 1920:
                videoWidth = 1920;
                videoHeight = 1080;
                break;
            default:
                videoWidth = 960;
                videoHeight = 540;
                break;
        }
        return new Size(videoWidth, videoHeight);
    }


    public void startRecording( float width, float height){
        // 重置 MediaRecorder
        L.i(TAG, "startRec->width:" + width + " height:" + height + " mediaProjection is null=" + (mediaProjection==null));


        mediaRecorder.reset();

        L.d(TAG, "filePath:" + filePath);
        mediaRecorder.setOutputFile(filePath);
        // Sources are set before setOutputFormat, and the encoders, size, rates and channels after
        // it, the order MediaRecorder requires.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION); //音频来源,设置采集音频内容的输入源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE); //视频源
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//输出格式
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); //视频编码
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); //音频编码

        mediaRecorder.setVideoSize((int) width, (int) height);
        // 4194304 is 4 × 1024 × 1024, about 4 Mbit/s.
        mediaRecorder.setVideoEncodingBitRate(4194304); //比特率,越高越清晰,但越卡
        mediaRecorder.setVideoFrameRate(30); //帧率(每秒帧数

        mediaRecorder.setAudioSamplingRate(44100); // 采样率
        mediaRecorder.setAudioEncodingBitRate(128000); // 编码比特率

        mediaRecorder.setAudioChannels(2); // 设置音频通道数量为2 (高质量音频)


        // getSurface() further down is valid only after prepare() with VideoSource.SURFACE, so
        // prepare must come before the display is attached.
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "MediaRecorder prepare failed", e);
            stopRecorder();
        }

        // A non-positive size returns with the recorder prepared but no display attached and
        // nothing started.
        if (width <= 0 || height <= 0) {
            return;
        }

        virtualDisplay = ScreenRecordManager.getInstance().virtualDisplay;
        // 释放原有的 VirtualDisplay 的 Surface
        if (virtualDisplay != null) {
            try {
                // The existing display is detached before the old surface is released below. It is
                // then pointed at the new recorder surface and resized instead of being recreated.
                virtualDisplay.setSurface(null);
                // 不释放VirtualDisplay，继续使用它来resize
            } catch (Exception e) {
                L.e(TAG, "310 Exception " + e.getMessage());
                e.printStackTrace();
            }
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }
        // 从 MediaRecorder 获取新的 Surface
        if (mediaProjection != null) {
            try {
                surface = mediaRecorder.getSurface();
                try{
                    if (virtualDisplay != null) {
                        // 如果VirtualDisplay已经存在，直接更新Surface和尺寸
                        virtualDisplay.setSurface(surface);
                        L.i(TAG, "----startRec--start--resize");
                        virtualDisplay.resize((int) width, (int) height, 1);
                        L.i(TAG, "----startRec--end--resize");
                    } else {
                        // Android 14 and later require a MediaProjection callback to be registered
                        // before createVirtualDisplay is called.
                        mediaProjection.registerCallback(projectionCallback, floatingWindowHandler);
                        L.i(TAG, "----startRec--start--createVirtualDisplay");
                        virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", (int) width, (int) height, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, displayCallback, floatingWindowHandler);
                        // Stored on the session singleton so later calls reuse and resize this
                        // display.
                        ScreenRecordManager.getInstance().virtualDisplay = virtualDisplay;
                        if (virtualDisplay == null){
                            L.i(TAG, "----startRec--end--createVirtualDisplay virtualDisplay is null ");
                            mediaProjection.stop();
                        }else {
                            L.i(TAG, "----startRec--end--createVirtualDisplay");
                        }
                        L.i(TAG, "virtualDisplay info:" + virtualDisplay.toString());

                    }

                    // start() runs once the display feeds the recorder's surface. Any failure in
                    // this block is reported as STATE_MP4_ERROR unless the service is already
                    // exiting.
                    mediaRecorder.start();
                }catch (Exception e){
                    e.printStackTrace();
                    L.e(TAG, ">startRec->e:" + e.toString());
                    L.i(TAG, "--cmd 15-->exitHandler " + this.hashCode()) ;
                    if(!isExiting){
                        if (ScreenRecordManager.getInstance().callback != null){
                            ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_MP4_ERROR);
                        }
                    }
                }
            }catch (Exception e){
                // Only getSurface() sits outside the inner try, so this retry runs when the
                // recorder yields no surface. The recursive call handles and reports its own
                // failures.
                try{
                    Size errInfo = new Size((int) width, (int)height );
                    int maxWidth = Math.max(errInfo.getWidth(), errInfo.getHeight());
                    int maxSize = 0;
                    // presetSizes is in descending order, so this picks the largest preset below
                    // the failed long side. Example: 1920x1080 fails, the long side is 1920, 1788
                    // is picked, and computeVideoSize turns that into 960x540. If no preset is
                    // smaller (long side 800 or less), maxSize stays 0 and computeVideoSize treats
                    // it as 1920.
                    for (int size : presetSizes) {
                        if (size < maxWidth) {
                            maxSize = size;
                            break;
                        }
                    }
                    Size retrySize = computeVideoSize(maxSize);
                    L.i(TAG, "----startRec err retry " + maxSize +" e:" + e.toString() + "\nfailedSize:" + width +"x"+height + " retrySize:"+ retrySize.getWidth() + "x" + retrySize.getHeight());
                    startRecording( retrySize.getWidth(), retrySize.getHeight());
                }catch (Exception ee){
                    ee.printStackTrace();
                    L.e(TAG, ">startRec->e:" + ee.toString());
                    L.i(TAG, "--cmd 15-->exitHandler " + this.hashCode()) ;
                    if(!isExiting){
                        if (ScreenRecordManager.getInstance().callback != null){
                            ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_MP4_ERROR);
                        }
                    }
                }

            }
        }else{
            L.e(TAG, ">startRec->e: mediaProjection is null break" );
        }
    }

    public ScreenRecordMP4Service() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 旋转方向
        super.onConfigurationChanged(newConfig);

        ScreenRecordManager.getInstance().surfaceCache.clear();

        // 横竖屏发生变化
        synchronized (orientationLock) {
            // Orientations other than landscape and portrait leave currentOrientation unchanged.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                L.e(TAG, "ORIENTATION_LANDSCAPE");
                currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                L.e(TAG, "ORIENTATION_PORTRAIT");
                currentOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }

        // 旋转屏幕，发送复位信号
        if (mediaProjection != null) {
            L.e(TAG, "ScreenRecordService ORIENTATION_PORTRAIT=" + lastOrientation);
            lastOrientation = currentOrientation;
            Size size = computeVideoSize(ScreenRecordManager.getInstance().maxWidth);
            startRecording( size.getWidth(), size.getHeight());
        }

        LocaleList localeList = newConfig.getLocales();
        // Only the first locale in the list is used.
        String newLang = localeList.get(0).getLanguage();
        L.d(TAG, "ScreenRecordService changeLanguage=" + newLang);
        if (!this.language.equals(newLang)) {
            this.language = newLang;
        }
    }

    // 耗时操作不要在 onCreate 中进行
    @Override
    public void onCreate() {
        super.onCreate();
        // The notification goes up before the early-exit check, so the service enters the
        // foreground even when this instance stops itself at once.
        showForegroundNotification(this,"投屏中...",DrawableResIds.ic_ul_desk);
        // This instance stops itself while another is recording or the session is exiting.
        // isScreenRecording is set true below and false in onDestroy.
        if(ScreenRecordManager.getInstance().isExit || ScreenRecordManager.getInstance().isScreenRecording.get()){
            L.e(TAG, "ScreenRecordService->onCreate sc isExit stopSelf " + this.hashCode()) ;
            stopSelf();
            return;
        }

        mediaRecorder = new MediaRecorder();
        if (ScreenRecordManager.getInstance().callback != null){
            ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_ENCODE_MP4_SUCCESS);
        }

        // 注意开启 android.permission.CHANGE_WIFI_MULTICAST_STATE 权限
        if (PermissionHelper.checkPermission(this, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock(TAG);
            // A reference-counted multicast lock needs one release per acquire; onDestroy releases
            // it once when held.
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();
        }


        // 取得电源管理的WakeLock对象
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // 利用WakeLock对象保持手持设备的屏幕不变暗。
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "tag:ScreenRunning");

        ScreenRecordManager.getInstance().isScreenRecording.set(true);


        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        layoutParams.format = PixelFormat.RGBA_8888; //设置图片格式，效果为背景透明.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP; //调整悬浮窗口至左上角
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);// 获取WindowManager

        Display mDisplay = windowManager.getDefaultDisplay();
        Point screenPoint = new Point();
        mDisplay.getRealSize(screenPoint);
        this.shortSide = screenPoint.x;
        this.longSide = screenPoint.y;
        // Sides are normalized so shortSide is at most longSide, whatever rotation the real size
        // was read in.
        if (this.shortSide > this.longSide) {
            // 镜像可能旋转了
            this.shortSide = screenPoint.y;
            this.longSide = screenPoint.x;
        }
        L.i(TAG,"ScreenRecordService----------onCreate  dev:" + this.shortSide +"x"+this.longSide);


        //------------------------IDEA: 休眠对接--------------------------------
        if(AppConfigure.get_moon()) {
            if(wakeLock != null) {
                wakeLock.acquire();
            }
        } else {
            if(wakeLock != null) {
                try {
                    // release() throws when the lock is not held, which the empty catch absorbs.
                    wakeLock.release();
                } catch (Exception ex) {
                }

            }
        }
        //------------------------IDEA: 休眠对接--------------------------------




    }

    public void stopRecorder(){
        try {
            if (mediaRecorder != null) {
                // stop() throws when recording never started or captured no data; the catch
                // absorbs it.
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }catch (Exception ex){
        }

    }

    // 不要在 onDestroy 里面进行耗时操作, 会导致 ANR
    @Override
    public void onDestroy() {
        L.i(TAG, "ScreenRecordService->onDestroy start exitHandler " + this.hashCode()) ;
        // Set first so error callbacks raised during teardown are not sent.
        isExiting = true;

        // The recorder is stopped before the display and surface that feed it are released further
        // down.
        stopRecorder();

        // 停止并移除悬浮窗口动画
        floatingWindowHandler.removeCallbacksAndMessages(null);

        ScreenRecordManager.getInstance().isScreenRecording.set(false);
        if ((windowManager != null) && (floatingView != null)) {
            L.i(TAG, "ScreenRecordService->onDestroy  windowManager_displayView");
            //移除悬浮窗口
            windowManager.removeView(floatingView);
            windowManager = null;
            floatingView = null;
        }

        try{
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }catch (Exception e){
        }


        exitHandler.removeCallbacksAndMessages(null);
        try {
            L.i(TAG, "ScreenRecordService->onDestroy  virtualDisplay is null " + (virtualDisplay == null));
            // The VirtualDisplay is released before its surface, and both before the projection is
            // stopped.
            if (virtualDisplay != null) {
                L.i(TAG, "ScreenRecordService->onDestroy  virtualDisplay info:" + virtualDisplay.toString());
                virtualDisplay.release();
                virtualDisplay = null;
                L.i(TAG, "ScreenRecordService->onDestroy  virtualDisplay release");

                DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                // Presentation displays are listed for logging only.
                Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
                Log.e(TAG, "----Display Count---  "  + displays.length);
                for (Display display : displays) {
                    Log.e(TAG, "----startRec-- Display name: " + display.getName() + " Display id: " + display.getDisplayId());
                }
            }
        }catch (Exception e){
            L.e(TAG, "ScreenRecordService->onDestroy  virtualDisplay e:" + e.getMessage());
            e.printStackTrace();
        }
        try {
            if (surface != null) {
                surface.release();
                surface = null;
                L.i(TAG, "ScreenRecordService->onDestroy  surface ");
            }
        }catch (Exception e){
            L.e(TAG, "ScreenRecordService->onDestroy  surface e:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection.unregisterCallback(projectionCallback);
                mediaProjection = null;
                L.i(TAG, "ScreenRecordService->onDestroy  mediaProjection ");
            }
        }catch (Exception e){
            L.e(TAG, "ScreenRecordService->onDestroy  mediaProjection e:" + e.getMessage());
            e.printStackTrace();
        }

        if (multicastLock != null) {
            if (multicastLock.isHeld()) {
                multicastLock.release();
            }
        }

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        super.onDestroy();
        L.i("ScreenRecordMP4Service", "ScreenRecordMP4Service->onDestroy end\n");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // filePath is read from any intent. The remaining extras are exclusive and checked in the
        // order resultData, width, setMoon, notificationTitle.
        if(intent.hasExtra("filePath")){
            filePath = intent.getStringExtra("filePath");
        }
        if (intent.hasExtra("resultData")) {

            Intent resultData = intent.getParcelableExtra("resultData");
            L.i(TAG, "onStartCommand->resultData:"+resultData);
            try {
                mediaProjection = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE))
                        .getMediaProjection(Activity.RESULT_OK, resultData);


                onConfigurationChanged(getResources().getConfiguration());
                showFloatingWindow();
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "onStartCommand->e:" + e.toString() + this.hashCode()) ;
                ScreenRecordManager.getInstance().setProjectionIntent(null);
                // On failure the projection intent is cleared and message 1 goes to exitHandler
                // after 200 ms.
                exitHandler.sendEmptyMessageDelayed(1,200);
                return START_NOT_STICKY;
            }
        }else if(intent.hasExtra("width")){
            if (mediaProjection == null){
                ScreenRecordManager.getInstance().setProjectionIntent(null);
                if (ScreenRecordManager.getInstance().callback != null){
                    ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_MP4_ERROR);
                }
            }else{
                // These extras are only logged; the recording size comes from the session's
                // maxWidth.
                float width = intent.getFloatExtra("width", 720);
                float height = intent.getFloatExtra("height", 1280);
                L.i(TAG,"exception width=" + width + ",height=" + height);

                Size size = computeVideoSize(ScreenRecordManager.getInstance().maxWidth);
                startRecording(size.getWidth(), size.getHeight());
            }

        }else if(intent.hasExtra("setMoon")){

            L.i(TAG, "ScreenRecordService setKeepScreen");
            if(floatingView!=null){
                floatingView.setKeepScreenOn(AppConfigure.get_moon());
            }
            if(AppConfigure.get_moon()) {
                if(wakeLock != null) {
                    wakeLock.acquire();
                }
            } else {
                if(wakeLock != null) {
                    try {
                        // release() throws when the lock is not held, which the empty catch
                        // absorbs.
                        wakeLock.release();
                    } catch (Exception ex) {
                    }

                }
            }
        }else if(intent.hasExtra("notificationTitle")){
            String title = intent.getStringExtra("notificationTitle");
            int logo = intent.getIntExtra("notificationLogo",0);
            showForegroundNotification(this,title,logo);
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it, so no
        // restart arrives with a null intent.
        return START_NOT_STICKY;


    }


    public static void showForegroundNotification(Service service,String title,int logo){
        try {

            Notification.Builder builder = new Notification.Builder(service.getApplicationContext());
            PackageManager pm = service.getPackageManager();
            Intent nftIntent = pm.getLaunchIntentForPackage(service.getPackageName());
            nftIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Android 12 and later require a mutability flag on every PendingIntent.
            PendingIntent nftPendingIntent = PendingIntent.getActivity(service, 0, nftIntent, PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(nftPendingIntent).setSmallIcon(logo).setContentText(title)// 设置通知内容
                    .setOngoing(true) // 不可删除
                    .setWhen(System.currentTimeMillis()); // 通知的时间戳

            String NOTICE_CHANNEL_ID = "110";
            String noticeName = "screencapture";
            builder.setChannelId(NOTICE_CHANNEL_ID);
            // 创建和获取 NotificationManager
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists does not fail, so this runs on every call.
            notificationManager.createNotificationChannel(new NotificationChannel(NOTICE_CHANNEL_ID, noticeName, NotificationManager.IMPORTANCE_LOW));
            // 将 Notification.Builder 实例构建成通知
            Notification mNotification = builder.build();
            mNotification.defaults = Notification.DEFAULT_SOUND;
            // 启动为前台service
            service.startForeground(110,mNotification );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
