package com.beltenor.medialib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.activity.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.pc.PcStandIn;

/**
 * Mirroring tests' common steps, as a user takes them: the app started to its main screen, the PC
 * stand-in tapped in the device list, the main screen's cast button, and the system's capture
 * consent.
 */
final class MirrorRig {
    final Application app = RuntimeEnvironment.getApplication();
    final PcStandIn pc = new PcStandIn();
    final AppHost host;
    final MainActivity main;

    MirrorRig() throws Exception {
        pc.log = false;
        pc.start(0);
        // what the user allows: Bluetooth and location for the device list, audio for the playback sound
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host = new AppHost(EngineServer.class);
        main = (MainActivity) host.mainScreen();
    }

    /** The PC appears in the device list; the user taps it. */
    void connect() throws Exception {
        AppHost.listPc(pc);
        host.run(200);
        RecyclerView devices = main.findViewById(R.id.rvDevices);
        devices.getChildAt(0).findViewById(R.id.btnConnectCancel).performClick();
        until(() -> main.getLayoutConnectedDevice().getVisibility() == View.VISIBLE, 15000);
    }

    /** The main screen's cast button; the user allows the capture; frames reach the PC. */
    ScreenRecordService startMirroring() throws Exception {
        int before = pc.videoFrameCount;
        AppHost.tap(main, "onStartScreen");
        until(() -> host.top() instanceof ScreenCaptureActivity, 10000);
        MediaProjectionManager projections = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Bundle grant = new Bundle();
        grant.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Projection());
        shadowOf(host.top()).receiveResult(projections.createScreenCaptureIntent(), Activity.RESULT_OK, new Intent().putExtras(grant));
        until(() -> pc.videoFrameCount > before && casting(), 10000);
        return (ScreenRecordService) host.services.get(ScreenRecordService.class.getName());
    }

    /** The main screen shows the cast running: its button offers to stop. */
    boolean casting() {
        return main.getTvStartScreen().getText().toString().equals(main.getString(R.string.txt_stop_screen))
                && main.getIvStartScreen().getVisibility() == View.GONE;
    }

    /** The main screen shows no cast: its button offers to start, with no loading spinner. */
    boolean idle() {
        return main.getTvStartScreen().getText().toString().equals(main.getString(R.string.txt_start_screen))
                && main.getIvStartScreen().getVisibility() == View.GONE;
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
        pc.stop();
        host.api.stop();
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
}
