package com.beltenor.mechrevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays the part of Android for the app under Robolectric: it starts the launcher activity, then
 * every activity and service the app starts, delivers activity results, keeps the main looper
 * running in step with the clock, and saves a PNG of each new screen (needs GraphicsMode NATIVE).
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final Map<String, Service> services = new HashMap<>();
    private final Map<Activity, Intent> resultRequests = new HashMap<>();
    public final standin.api.ApiServer api;
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();
    private final java.util.Set<String> bound = new java.util.HashSet<>();
    private final java.util.Set<Activity> configChanged = new java.util.HashSet<>();
    private File screens;
    private int shot;
    private String lastScreen = "";

    /** Services the app binds to: created up front, as the system would on the first bind. */
    public AppHost(Class<?>... boundServices) throws Exception {
        // the app's HTTP API and update servers are the loopback stand-in, never the addresses the code names
        api = new standin.api.ApiServer(0, java.nio.file.Files.createTempDirectory("api"));
        api.start();
        System.setProperty("api.base", "http://127.0.0.1:" + api.getPort() + "/active");
        System.setProperty("update.base", "http://127.0.0.1:" + api.getPort() + "/active");
        // a phone has its shared storage mounted (Environment.isExternalStorageManager asks for it),
        // with the public folders such as Download inside it
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // a phone has an Android ID
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.ANDROID_ID, "3a7f09c2d41b8e65");
        // the system holds the Wi-Fi state as a sticky broadcast: a receiver registered for it gets it
        WifiManager wifi = app.getSystemService(WifiManager.class);
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                wifi.isWifiEnabled() ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
        for (Class<?> cls : boundServices) {
            Intent intent = new Intent(app, cls);
            Service service = startService(intent);
            bound.add(cls.getName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app, cls), service.onBind(intent));
        }
    }

    /** The phone as its user set it up: Bluetooth and location allowed and switched on. */
    public void radiosOn() {
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_ADVERTISE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(app.getSystemService(android.location.LocationManager.class))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    }

    /** The PC stand-in shows in the main screen's device list, as a scan finds it. */
    public static void listPc(standin.pc.PcStandIn pc) {
        com.beltenor.engine.entity.Device device = new com.beltenor.engine.entity.Device();
        device.btName = pc.devName;
        device.btMac = pc.devMac;
        device.setDevIp("127.0.0.1");
        device.setDevPort(pc.getPort());
        device.setDevType(pc.devType);
        com.beltenor.engine.observer.ConcreteSubject.Companion.getInstance().addDevice(device);
    }

    /** The PC, listed as a scan finds it, is connected from the main screen's device list. */
    public void connect(standin.pc.PcStandIn pc, Activity main) throws Exception {
        listPc(pc);
        run(200);
        ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.rvDevices)).getChildAt(0).findViewById(R.id.btnConnectCancel).performClick();
    }

    public AppHost screensIn(File dir) {
        screens = dir;
        dir.mkdirs();
        return this;
    }

    public Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** The app's start with the agreement already given: the splash, then the main screen. */
    public Activity mainScreen() throws Exception {
        com.beltenor.common.PreferenceUtils.INSTANCE.applyBoolean("is_show_agreement", true);
        launch();
        run(1200);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // as Android orders it: the old screen pauses, the new one comes up, then the old one stops
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (below != null) {
            below.stop();
            stopped.add(below.get());
        }
        stack.add(controller);
        return controller.get();
    }

    /**
     * The phone's night mode is switched, as Android delivers it: the app's configuration changes, the
     * screen in front gets the change now and each screen below when it comes back to the front.
     */
    public void nightMode(boolean night) {
        RuntimeEnvironment.setQualifiers(night ? "+night" : "+notnight");
        for (ActivityController<? extends Activity> controller : stack) configChanged.add(controller.get());
        configurationChange(stack.get(stack.size() - 1));
    }

    private void configurationChange(ActivityController<? extends Activity> controller) {
        if (configChanged.remove(controller.get())) controller.configurationChange(app.getResources().getConfiguration());
    }

    private Service startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        if (service == null) {
            @SuppressWarnings("unchecked")
            ServiceController<? extends Service> controller =
                    Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            service = controller.get();
            services.put(name, service);
        }
        service.onStartCommand(intent, 0, services.size());
        return service;
    }

    /** Runs the main looper for the given time in steps of 50 ms, handling what the app starts. */
    public void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            step();
        }
    }

    /** Runs the app until the condition holds, for at most 15 seconds. */
    public void until(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) run(50);
    }

    /** As Android does, a stopped service that nothing binds is destroyed; the next start creates a new one. */
    private void stopServices() {
        List<String> done = new ArrayList<>();
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            if (stop.getComponent() != null) done.add(stop.getComponent().getClassName());
        }
        for (Map.Entry<String, Service> entry : services.entrySet()) {
            if (shadowOf(entry.getValue()).isStoppedBySelf()) done.add(entry.getKey());
        }
        for (String name : done) {
            Service service = bound.contains(name) ? null : services.remove(name);
            if (service != null) service.onDestroy();
        }
    }

    private void step() throws Exception {
        stopServices();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                startService(started);
            }
        }
        // Robolectric logs every start twice (a global list with its request code, and one without),
        // newest first: take the first list in order and drop the second
        List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            starts.add(0, next);
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        for (ShadowActivity.IntentForResult forResult : starts) {
            if (!ownActivity(forResult.intent)) continue;
            Activity activity = start(forResult.intent);
            if (forResult.requestCode >= 0) resultRequests.put(activity, forResult.intent);
        }
        // as Android orders it: what the finishing screen started comes up before it stops, and the
        // screen below resumes before the finishing one stops
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(i);
                boolean wasStopped = stopped.remove(activity);
                if (!wasStopped) done.pause();
                Intent request = resultRequests.remove(activity);
                if (request != null && !stack.isEmpty()) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(top()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (i == stack.size() && !stack.isEmpty()) {
                    // a stopped screen comes back through onRestart and onStart; a paused one only resumes
                    configurationChange(stack.get(stack.size() - 1));
                    if (stopped.remove(top())) stack.get(stack.size() - 1).restart();
                    stack.get(stack.size() - 1).resume();
                    // the finishing screen stops once the one below is idle
                    shadowOf(Looper.getMainLooper()).idle();
                }
                if (!wasStopped) done.stop();
                done.destroy();
            }
        }
        if (screens != null) capture();
    }

    private boolean ownActivity(Intent intent) {
        return intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(app.getPackageName())
                && app.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** Every window on screen, activities and popups, bottom first. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> shown = new ArrayList<>();
        for (View view : (List<View>) views.get(instance)) {
            if (view.isShown() && view.getWidth() > 0) shown.add(view);
        }
        return shown;
    }

    /** Saves a PNG when the windows on screen have changed. */
    public void capture() throws Exception {
        List<View> windows = windows();
        StringBuilder key = new StringBuilder(String.valueOf(top()));
        for (View view : windows) key.append('|').append(System.identityHashCode(view));
        if (windows.isEmpty() || key.toString().equals(lastScreen)) return;
        lastScreen = key.toString();
        View first = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View view : windows) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            view.draw(canvas);
            canvas.restore();
        }
        String name = top() == null ? "none" : top().getClass().getSimpleName();
        File file = new File(screens, String.format("%02d-%s%s.png", ++shot, name, windows.size() > 1 ? "-popup" : ""));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    /** Clicks the view whose android:onClick in the layout names the given handler. */
    public static void tap(Activity activity, String handler) throws Exception {
        View view = declaring(activity.getWindow().getDecorView(), handler);
        if (view == null) throw new AssertionError("no view with android:onClick=\"" + handler + "\"");
        view.performClick();
    }

    private static View declaring(View view, String handler) throws Exception {
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(view);
        if (listeners != null) {
            Field click = listeners.getClass().getDeclaredField("mOnClickListener");
            click.setAccessible(true);
            Object listener = click.get(listeners);
            if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")) {
                Field name = listener.getClass().getDeclaredField("mMethodName");
                name.setAccessible(true);
                if (handler.equals(name.get(listener))) return view;
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = declaring(group.getChildAt(i), handler);
                if (found != null) return found;
            }
        }
        return null;
    }
}
