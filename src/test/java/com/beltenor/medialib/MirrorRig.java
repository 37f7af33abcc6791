package com.beltenor.medialib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;

import app.screen.ScreenRecordManager;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.MsgCallBack;
import com.beltenor.engine.SDKEngine;
import com.beltenor.engine.entity.Device;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.pc.PcStandIn;

/**
 * Mirroring tests' common steps: the phone connected to the PC stand-in, the main screen's start
 * button, and the system's capture consent. Until MainActivity is in the build, the callback
 * does what MainActivityMsgCallBack.onStartScreen does with the engine (the stored quality).
 */
final class MirrorRig {
    final Application app = RuntimeEnvironment.getApplication();
    final PcStandIn pc = new PcStandIn();
    final List<String> events = new CopyOnWriteArrayList<>();
    final AppHost host;
    final SDKEngine engine = SDKEngine.Companion.getINSTANCE();

    MirrorRig() throws Exception {
        AppConfigure.configure(app);
        PreferenceUtils.INSTANCE.init("OMUIEnjoy");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // the capture activity as the app's manifest declares it (main's manifest does not list it yet)
        ActivityInfo capture = new ActivityInfo();
        capture.name = ScreenCaptureActivity.class.getName();
        capture.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(capture);
        host = new AppHost(EngineServer.class);
        pc.log = false;
        pc.start(0);
    }

    void connect() throws Exception {
        engine.init(app, 0);
        engine.setMsgCallBack(callback);
        Device device = new Device();
        device.setDevIp("127.0.0.1");
        device.setDevPort(pc.getPort());
        device.setDevType(pc.devType);
        engine.connect(device);
        until(() -> events.contains("onSuccess"), 15000);
    }

    /** Start from the main screen; the user allows the capture; frames reach the PC. */
    ScreenRecordService startMirroring() throws Exception {
        engine.onStartScreenRecord(false);
        until(() -> host.top() instanceof ScreenCaptureActivity, 10000);
        MediaProjectionManager projections = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Bundle grant = new Bundle();
        grant.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Projection());
        shadowOf(host.top()).receiveResult(projections.createScreenCaptureIntent(), Activity.RESULT_OK, new Intent().putExtras(grant));
        until(() -> pc.videoFrameCount > 0, 10000);
        return (ScreenRecordService) host.services.get(ScreenRecordService.class.getName());
    }

    void until(BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(50);
        }
    }

    /** No frame reaches the PC for half a second once those on the way are in. */
    boolean framesStopped() throws Exception {
        until(() -> false, 300);
        int frames = pc.videoFrameCount;
        until(() -> false, 500);
        return frames == pc.videoFrameCount;
    }

    void stop() {
        engine.disconnect();
        pc.stop();
    }

    /** The system's grant of a screen capture, as the consent dialog returns it. */
    static final class Projection extends Binder implements IMediaProjection {
        private IMediaProjectionCallback callback;

        Projection() {
            attachInterface(this, IMediaProjection.Stub.DESCRIPTOR);
        }

        public void start(IMediaProjectionCallback callback) { this.callback = callback; }
        public void stop() throws android.os.RemoteException {
            if (callback != null) {
                IMediaProjectionCallback stopped = callback;
                callback = null;
                stopped.onStop();
            }
        }
        public boolean canProjectAudio() { return true; }
        public boolean canProjectVideo() { return true; }
        public boolean canProjectSecureVideo() { return false; }
        public int applyVirtualDisplayFlags(int flags) { return flags; }
        public void registerCallback(IMediaProjectionCallback c) { }
        public void unregisterCallback(IMediaProjectionCallback c) { }
        public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        public int getTaskId() { return -1; }
        public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) { }
        public void setTaskId(int id) { }
        public boolean isValid() { return callback != null; }
        public void notifyVirtualDisplayCreated(int displayId) { }
        public android.os.IBinder asBinder() { return this; }
    }

    final MsgCallBack callback = new MsgCallBack() {
        public void onFalse(int type, Device d) { events.add("onFalse " + type); }
        public void onFalse(int action, Device d, int errorId) { events.add("onFalse " + action + "," + errorId); }
        public void onBTHidType(int type, Device d) { }
        public void onConnectedRetry() { }
        public void onConnectingRetry(int count) { }
        public void onDisconnect(Device d) { events.add("onDisconnect"); }
        public void onEncoderSuccess(Device d) { events.add("onEncoderSuccess"); }
        public void onFlowDetection(double kbit) { }
        public void onLoading(Device d, boolean local) { }
        public void onLoadingType(Device d, int type) { }
        public void onOpenDrawOverlays(int type, Device d) { }
        public void onOpenSmartRemoteControl(Device d, int w, int h, int dir) { }
        public void onP2pEmpty(Device d) { }
        public void onPairType(int type, Device d) { }
        public void onShowSmartControlView(Device d) { }
        public void onStartScreen(Device d) {
            engine.setEncodeQuality(PreferenceUtils.INSTANCE.getInt("tuning_state", 2), PreferenceUtils.INSTANCE.getInt("fps_rate_state", 1));
            events.add("onStartScreen");
        }
        public void onStopScreen(Device d, int errorCode) { events.add("onStopScreen " + errorCode); }
        public void onStopSmartRemoteControl(Device d) { }
        public void onSuccess(int type, Device d) { events.add("onSuccess"); }
    };
}
