package update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.beltenor.igrsota.entity.CheckParams;
import com.beltenor.mechrevo.android.BuildConfig;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private ApiServer api;
    private int code = -1;
    private String message;
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        if (api != null) {
            api.stop();
        }
        System.clearProperty("update.base");
    }

    private void serve(int versionCode) throws Exception {
        serve(versionCode, false);
    }

    private void serve(int versionCode, boolean force) throws Exception {
        Path dir = Files.createTempDirectory("ota");
        Path apk = Files.write(dir.resolve("app-release.apk"), new byte[]{1, 2, 3});
        api = new ApiServer(0, dir.resolve("store"));
        api.publish(apk, versionCode, "1.1." + versionCode, "Faster mirroring", force);
        api.start();
        System.setProperty("update.base", "http://127.0.0.1:" + api.getPort() + "/active");
    }

    private UpdateManager check(Activity activity) throws Exception {
        String body = "{\"appVersionCode\":" + BuildConfig.VERSION_CODE + ",\"data\":{\"channelId\":\"public\"}}";
        UpdateManager manager = new UpdateManager(activity, body, new CheckParams(), false, true, new VersionCallback() {
            @Override
            public void versionCallback(int c, String m) {
                calls.add(c + ":" + m);
                if (code == -1) {
                    code = c;
                    message = m;
                }
            }

            @Override
            public void downloadComplete(Uri uri, boolean forceUpdate) {
            }
        });
        long end = System.currentTimeMillis() + 9000;
        while (code == -1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return manager;
    }

    @Test
    public void newerVersionIsOfferedInTheUpdateDialog() throws Exception {
        serve(BuildConfig.VERSION_CODE + 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UpdateManager manager = check(activity);

        assertEquals(5, code);
        assertEquals(BuildConfig.VERSION_CODE + 1, manager.versionData.versionCode);
        assertTrue(manager.updateDialog.dialog.isShowing());
        TextView newVersion = manager.updateDialog.dialog.findViewById(ViewIds.txt_version_code_new);
        assertEquals("1.1.34.34", newVersion.getText().toString());
    }

    @Test
    public void sameVersionIsTheNewest() throws Exception {
        serve(BuildConfig.VERSION_CODE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        check(activity);

        assertEquals(0, code);
        assertEquals(activity.getString(StringIds.newest_version), message);
    }

    @Test
    public void serverDownIsAnError() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("update.base", "http://127.0.0.1:" + port + "/active");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        check(activity);

        assertEquals(2, code);
        assertEquals(activity.getString(StringIds.check_version_error), message);
    }

    @Test
    public void forcedUpdateDownloadsOnUpdateAndCancellingItClosesTheApp() throws Exception {
        serve(BuildConfig.VERSION_CODE + 1, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager manager = check(activity);
        assertEquals(View.GONE, manager.updateDialog.dialog.findViewById(ViewIds.cancelButton).getVisibility());

        manager.updateDialog.updateButton.performClick();

        DownloadManager.Request request = shadowOf(manager.downloadManager).getRequest(manager.downloadId);
        assertEquals(manager.versionData.downloadUrl, shadowOf(request).getUri().toString());
        // a network coming up while it runs leaves the download alone
        long id = manager.downloadId;
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, manager.downloadId);
        manager.progressDialog.cancelButton.performClick();
        assertEquals("3:cancel_enforce", calls.get(calls.size() - 1));
    }
}
