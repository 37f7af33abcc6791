package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.beltenor.common.L;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import scanner.res.BeepRawIds;
import scanner.res.ScanIds;
import scanner.res.ScanLayoutIds;

/**
 * 扫描二维码: shows the camera preview, decodes its NV21 frames one at a time on a decode thread
 * and returns the text read in the extra "code". A frame without a code asks for the next one.
 */
public class ScanQrActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "ScanQrActivity";

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final QRCodeReader reader = new QRCodeReader();

    private final Handler mainHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == ScanIds.decode_succeeded) {
            String text = (String) msg.obj;
            L.d(TAG, "decode_succeeded " + text);
            playBeep();
            setResult(RESULT_OK, new Intent().putExtra("code", text));
            finish();
        } else if (msg.what == ScanIds.decode_failed && camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ScanLayoutIds.activity_scanqr);
        findViewById(ScanIds.rlTopClose).setOnClickListener(v -> finish());
        SurfaceView previewView = findViewById(ScanIds.preview_view);
        previewView.getHolder().addCallback(this);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            L.e(TAG, "Camera.open " + e);
        }
        if (camera == null) {
            finish();
            return;
        }
        camera.setDisplayOrientation(90);
        camera.setOneShotPreviewCallback(this);
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decodeThread.quit();
        super.onDestroy();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            L.e(TAG, "startPreview " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.obtainMessage(ScanIds.decode, size.width, size.height, data).sendToTarget();
    }

    /** Runs on the decode thread: reads a QR code from the luminance plane of one NV21 frame. */
    private boolean decode(Message msg) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj,
                msg.arg1, msg.arg2, 0, 0, msg.arg1, msg.arg2, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            mainHandler.obtainMessage(ScanIds.decode_succeeded, text).sendToTarget();
        } catch (ReaderException e) {
            mainHandler.sendEmptyMessage(ScanIds.decode_failed);
        } finally {
            reader.reset();
        }
        return true;
    }

    private void playBeep() {
        MediaPlayer player = MediaPlayer.create(this, BeepRawIds.beep);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
