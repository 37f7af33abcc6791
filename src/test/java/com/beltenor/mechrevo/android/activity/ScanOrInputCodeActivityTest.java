package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.SDKEngine;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.ScanQrActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import standin.pc.PcStandIn;

/** Connecting by a typed code and by a scanned QR code, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanOrInputCodeActivityTest {
    private final PcStandIn pc = new PcStandIn();
    private AppHost host;

    @After
    public void tearDown() {
        pc.stop();
        host.api.stop();
    }

    private void until(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) host.run(100);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean onScreen(String text) throws Exception {
        for (View window : AppHost.windows()) if (shows(window, text)) return true;
        return false;
    }

    /** The QR code of text as the camera's NV21 preview frame (640x480), fed to the scanner. */
    private void scan(String text) throws Exception {
        until(() -> host.top() instanceof ScanQrActivity);
        int w = 640, h = 480;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, w * h, (byte) 255);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                if (m.get(x, y)) nv21[(y + 40) * w + x + 120] = 0;
        Camera camera = ReflectionHelpers.getField(host.top(), "camera");
        shadowOf(camera).invokePreviewCallback(nv21);
        camera.setOneShotPreviewCallback(null);
        HandlerThread decodeThread = ReflectionHelpers.getField(host.top(), "decodeThread");
        shadowOf(decodeThread.getLooper()).idle();
        host.run(300);
    }

    private boolean connected() {
        return pc.isConnected() && SDKEngine.Companion.getINSTANCE().getCurrentDevice() != null
                && SDKEngine.Companion.getINSTANCE().getCurrentDevice().isConnected();
    }

    @Test
    public void codeAndQrLinkConnectOtherPathsGoWhereTheCodeSends() throws Exception {
        pc.log = false;
        pc.start(0);
        PreferenceUtils.INSTANCE.applyBoolean("is_show_agreement", true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host = new AppHost(EngineServer.class);
        assertTrue(pc.registerProjectionCode(System.getProperty("api.base"), "AB12345"));
        // the phone's Wi-Fi reaches the internet
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        host.launch();
        until(() -> host.top() instanceof MainActivity);
        MainActivity main = (MainActivity) host.top();

        // the camera refused: the app's system settings page opens and the code screen closes
        main.findViewById(R.id.ivScan).performClick();
        host.run(300);
        ScanOrInputCodeActivity code = (ScanOrInputCodeActivity) host.top();
        code.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(host.app).getNextStartedActivity().getAction());
        until(() -> host.top() == main);

        // another URL of the service opens in the web view
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.ivScan).performClick();
        scan("https://service.example/app/help.html");
        until(() -> host.top() instanceof WebViewFullActivity);
        assertEquals("https://service.example/app/help.html", host.top().getIntent().getStringExtra("url"));
        host.top().finish();
        until(() -> host.top() == main);

        // a media link opens in the web view, which loads it
        main.findViewById(R.id.ivScan).performClick();
        scan("https://media.example/promo/spring.html");
        until(() -> host.top() instanceof WebViewFullActivity);
        String loaded = shadowOf((WebView) host.top().findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(loaded, loaded != null && loaded.startsWith("https://media.example/promo/spring.html"));
        host.top().finish();
        until(() -> host.top() == main);

        // an unknown code shows the code error
        main.findViewById(R.id.rlPlaceInfo).performClick();
        host.run(300);
        ((EditText) host.top().findViewById(R.id.edtCode)).setText("ZZ99999");
        until(() -> host.top() == main);
        host.run(300);
        assertTrue(onScreen(main.getString(R.string.txt_connect_code_error)));

        // a QR link naming the PC connects to it
        main.findViewById(R.id.ivScan).performClick();
        scan("https://service.example/app/app.html?protocol=omnienjoy&devType=1&devName=StandIn-PC&ip=127.0.0.1&port="
                + pc.getPort() + "&devMac=0A1B2C3D4E5F&pwd=&verCode=100&devId=" + pc.devId);
        until(this::connected);
        assertTrue(connected());
        assertEquals(main, host.top());
        // its Bluetooth address, for keyboard and mouse control, in pairs
        assertEquals("0A:1B:2C:3D:4E:5F", SDKEngine.Companion.getINSTANCE().getCurrentDevice().btMac);
        SDKEngine.Companion.getINSTANCE().disconnect();
        until(() -> !pc.isConnected());

        // a 7-character code is looked up and connected
        main.findViewById(R.id.rlPlaceInfo).performClick();
        host.run(300);
        ScanOrInputCodeActivity typed = (ScanOrInputCodeActivity) host.top();
        ((EditText) typed.findViewById(R.id.edtCode)).setText("AB12345");
        // Done on the same 7 characters submits too, rather than closing the screen as a wrong code
        ((EditText) typed.findViewById(R.id.edtCode)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(typed.isFinishing());
        until(this::connected);
        assertTrue(connected());
        assertEquals(pc.devId, SDKEngine.Companion.getINSTANCE().getCurrentDevice().getDevId());
        assertEquals(main, host.top());
    }
}

