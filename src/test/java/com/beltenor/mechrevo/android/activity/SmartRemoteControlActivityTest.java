package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.SDKEngine;
import com.beltenor.engine.entity.Device;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import standin.pc.PcStandIn;

/** The PC's screen on the phone, with touches sent to the PC once it grants control. */
@RunWith(RobolectricTestRunner.class)
public class SmartRemoteControlActivityTest {
    private final PcStandIn pc = new PcStandIn();
    private AppHost host;

    @After
    public void tearDown() {
        pc.stop();
        host.api.stop();
        ShadowMediaCodec.clearCodecs();
    }

    private void until(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) host.run(100);
    }

    private static MotionEvent event(long down, int action, float[][] points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(down, down + 20, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A tap at (10, 20), then two fingers down at (30, 40) and (60, 40) moving by (5, 10). */
    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, new float[][]{{10, 20}}));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, new float[][]{{10, 20}}));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, new float[][]{{30, 40}}));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[][]{{30, 40}, {60, 40}}));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, new float[][]{{35, 50}, {65, 50}}));
    }

    /** The PC opens its screen view: the phone shows it, and its surface comes up. */
    private SmartRemoteControlActivity openView() throws Exception {
        pc.clearRecords();
        pc.openPcScreen();
        until(() -> host.top() instanceof SmartRemoteControlActivity);
        SmartRemoteControlActivity view = (SmartRemoteControlActivity) host.top();
        TextureView texture = view.findViewById(R.id.playVideoView);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        until(() -> view.getVideo_width() > 0 && pc.awaitCastState("oecast_request_enable_control", 0) != null);
        host.run(300);
        return view;
    }

    @Test
    public void pcScreenIsDecodedAndTouchesGoOutScaledOnlyAfterTheGrant() throws Exception {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        pc.log = false;
        pc.screenWidth = 2560;
        pc.screenHeight = 1440;
        pc.controlResult = 0; // first the PC refuses control
        pc.start(0);
        PreferenceUtils.INSTANCE.applyBoolean("is_show_agreement", true);
        host = new AppHost(EngineServer.class);
        host.launch();
        until(() -> host.top() instanceof MainActivity);
        Device pcDevice = new Device();
        pcDevice.setDevIp("127.0.0.1");
        pcDevice.setDevPort(pc.getPort());
        SDKEngine.Companion.getINSTANCE().connect(pcDevice);
        until(() -> pc.phoneCtrlPort != 0 && SDKEngine.Companion.getINSTANCE().getCurrentDevice().isConnected());

        SmartRemoteControlActivity view = openView();
        // the decoder took the PC's frames from the queue and reported their size
        assertEquals(pc.streamWidth, view.getVideo_width());
        assertEquals(pc.streamHeight, view.getVideo_height());
        touch(view.findViewById(R.id.touchView));
        host.run(500);
        assertEquals(0, pc.touches.size());
        // leaving by the close button stops remote control on both sides
        view.findViewById(R.id.llFinish).performClick();
        host.run(500);
        assertTrue(view.isDestroyed());
        assertTrue(pc.await(() -> !pc.screenViewOpen && !pc.isStreaming(), 3000));

        pc.controlResult = 1;
        view = openView();
        touch(view.findViewById(R.id.touchView));
        assertTrue(pc.await(() -> pc.touches.size() == 5, 3000));
        // the 320x180 picture fills the 320-wide screen: PC pixels are 2560/320 = 1440/180 = 8 view pixels
        assertEquals("[0, 80, 160]", java.util.Arrays.toString(pc.touches.get(0).pointers.get(0)));
        assertEquals(MotionEvent.ACTION_MOVE, pc.touches.get(4).action);
        assertEquals("[1, 520, 400]", java.util.Arrays.toString(pc.touches.get(4).pointers.get(1)));
        // the PC ends remote control (BIZ 2 type 0): the view closes
        pc.sendStopRemoteControl();
        until(view::isDestroyed);
        assertTrue(view.isDestroyed());

        // a double back press leaves too, and tells the PC
        view = openView();
        view.onBackPressed();
        assertFalse(view.isFinishing());
        view.onBackPressed();
        host.run(500);
        assertTrue(view.isDestroyed());
        assertNotNull(pc.awaitRequest(3, 3000));
        assertTrue(pc.await(() -> !pc.screenViewOpen, 3000));
    }
}
