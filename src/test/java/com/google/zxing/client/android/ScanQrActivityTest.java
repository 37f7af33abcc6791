package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanQrActivityTest {
    private static final int W = 640, H = 480; // the shadow camera's preview size

    /** An NV21 frame: white luminance with the QR code of text (or nothing) in it, grey chroma. */
    private static byte[] frame(String text) throws Exception {
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, W * H, (byte) 255);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < m.getHeight(); y++)
                for (int x = 0; x < m.getWidth(); x++)
                    if (m.get(x, y)) nv21[(y + 90) * W + x + 170] = 0;
        }
        return nv21;
    }

    /** Feeds one preview frame and waits until the decode thread and the main thread are done. */
    private static void feed(Activity activity, byte[] data) {
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        shadowOf(camera).invokePreviewCallback(data);
        // A one-shot callback is spent once it fires; the shadow keeps it, so drop it here.
        camera.setOneShotPreviewCallback(null);
        HandlerThread decodeThread = ReflectionHelpers.getField(activity, "decodeThread");
        shadowOf(decodeThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrFrameReturnsItsText() throws Exception {
        ScanQrActivity activity = Robolectric.buildActivity(ScanQrActivity.class).setup().get();
        feed(activity, frame("https://example.org/a?b=1"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://example.org/a?b=1", shadowOf(activity).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void frameWithoutCodeKeepsScanning() throws Exception {
        ScanQrActivity activity = Robolectric.buildActivity(ScanQrActivity.class).setup().get();
        feed(activity, frame(null));
        assertFalse(activity.isFinishing());
        feed(activity, frame("next"));
        assertEquals("next", shadowOf(activity).getResultIntent().getStringExtra("code"));
    }
}
