package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.BuildConfig;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.dialog.VersionDownFailDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.api.ApiServer;
import update.StringIds;
import update.ViewIds;

/** The app's version checks against the API stand-in, from the main screen's first resume and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private AppHost host;

    private void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) host.run(100);
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private String checkFromSettings(Activity settings) throws Exception {
        TextView message = settings.findViewById(R.id.tvMessage);
        AppHost.tap(settings, "onVersionUpdate");
        until(() -> !settings.getString(R.string.txt_under_examination).contentEquals(message.getText()));
        return message.getText().toString();
    }

    @Test
    public void versionChecksFromTheMainScreenAndSettings() throws Exception {
        Path apk = Files.write(Files.createTempDirectory("apk").resolve("app-release.apk"), new byte[]{1, 2, 3});
        host = new AppHost(EngineServer.class);
        host.api.publish(apk, BuildConfig.VERSION_CODE + 1, "1.1.0", "Faster mirroring", false);

        // the main screen's silent check finds the newer version and offers it
        Activity main = host.mainScreen();
        until(() -> shownDialog() != null);
        Dialog offer = shownDialog();
        assertEquals("1.1.0." + (BuildConfig.VERSION_CODE + 1),
                ((TextView) offer.findViewById(ViewIds.txt_version_code_new)).getText().toString());
        offer.findViewById(ViewIds.cancelButton).performClick();
        host.run(100);

        // settings: the same version is the newest; a server that is down is an error
        AppHost.tap(main, "onSetClick");
        host.run(100);
        Activity settings = host.top();
        host.api.publish(apk, BuildConfig.VERSION_CODE, "1.0.9", "", false);
        assertEquals(settings.getString(StringIds.newest_version), checkFromSettings(settings));
        host.api.stop();
        assertEquals(settings.getString(StringIds.check_version_error), checkFromSettings(settings));

        // a forced update whose download is cancelled closes every screen
        ApiServer api = new ApiServer(0, Files.createTempDirectory("api"));
        api.publish(apk, BuildConfig.VERSION_CODE + 1, "1.1.0", "Required", true);
        api.start();
        System.setProperty("update.base", "http://127.0.0.1:" + api.getPort() + "/active");
        AppHost.tap(settings, "onVersionUpdate");
        until(() -> shownDialog() != null && shownDialog() != offer);
        shownDialog().findViewById(ViewIds.confirmButton).performClick();
        shownDialog().findViewById(ViewIds.cancelButton).performClick();
        host.run(300);
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertEquals(null, host.top());
        api.stop();
    }

    @Test
    public void forcedDownloadCutOffOnTheMainScreenThenCancelledClosesTheApp() throws Exception {
        Path apk = Files.write(Files.createTempDirectory("apk").resolve("app-release.apk"), new byte[]{1, 2, 3});
        host = new AppHost(EngineServer.class);
        host.api.publish(apk, BuildConfig.VERSION_CODE + 1, "1.1.0", "Required", true);
        Activity main = host.mainScreen();
        until(() -> shownDialog() != null);
        shownDialog().findViewById(ViewIds.confirmButton).performClick();

        // the network drops during the download: the failure dialog's cancel closes the app
        host.app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                        NetworkInfo.State.DISCONNECTED)));
        host.run(200);
        Dialog failed = shownDialog();
        assertTrue(failed instanceof VersionDownFailDialog);
        failed.findViewById(R.id.cancelButton).performClick();
        host.run(300);
        assertTrue(main.isFinishing());
        host.api.stop();
    }
}
