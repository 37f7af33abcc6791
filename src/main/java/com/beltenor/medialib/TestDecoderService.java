package com.beltenor.medialib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.TextureView;
import android.view.WindowManager;

import com.beltenor.common.L;

import app.screen.DecoderEventHandler;
import screen.ScreenRecordController;
import app.screen.TestDecoderCallback;
import app.screen.TextureSurfaceListener;
import screen.TextureTouchListener;

import java.util.concurrent.LinkedBlockingQueue;

import handlers.HandlerCallback;

/**
 * Shows the decoded stream in a quarter-screen overlay, and starts the controller's recording with
 * this service as its state callback.
 */
public class TestDecoderService extends Service {


    public TestDecoderService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams;
    public TextureView textureView;
    public int screenWidth, screenHeight;
    public final TestDecoderCallback stateCallback = new TestDecoderCallback(this);
    public final DecoderEventHandler surfaceCallback = new DecoderEventHandler(this);
    public final Handler handler = new Handler(new HandlerCallback(7, this));
    public final LinkedBlockingQueue<byte[]> frameQueue = new LinkedBlockingQueue<>();

    @Override
    public void onCreate() {
        super.onCreate();
        WindowManager wm1 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm1.getDefaultDisplay();
        Point sizePx = new Point();
        display.getRealSize(sizePx);
        screenWidth = sizePx.x;
        screenHeight = sizePx.y;
        // Normalise so screenWidth holds the short side, whatever the rotation.
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
            screenHeight = sizePx.x;
        }

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        L.i("ScreenRecordService->showFloatingWindow  canDrawOverlays:" + Settings.canDrawOverlays(this));

        // The overlay is placed at (100, 100) at a quarter of the portrait screen. Example:
        // 1080x2400 gives a 270x600 view.
        if (textureView == null) {
            textureView = new TextureView(TestDecoderService.this);
            // Replaces whatever callback the controller held, so state changes now reach this
            // service.
            ScreenRecordController.getInstance().callback = stateCallback;
            textureView.setOnTouchListener(new TextureTouchListener(this));
            textureView.setSurfaceTextureListener(new TextureSurfaceListener(this));
            layoutParams.x = 100;
            layoutParams.y = 100;
            layoutParams.width = screenWidth / 4;
            layoutParams.height = screenHeight / 4;
            windowManager.addView(textureView, layoutParams);
        }


        // bitRate must be set before startRecording, which is called with these fixed arguments.
        ScreenRecordController.getInstance().bitRate = 1;
        ScreenRecordController.getInstance().startRecording(1920, 30, 1);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        L.e("ScreenRecordService->onDestroy start exitHandler " + hashCode());
    }

}
