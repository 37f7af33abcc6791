package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;
import android.webkit.WebView;

import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help and feedback's e-mail and About's Android ID, copied, and the app's own pages, loaded. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndAboutTest {

    /** The handler opens the in-app browser, which loads the page, and is closed again. */
    private static void opensPage(AppHost host, Activity from, String handler, String page) throws Exception {
        AppHost.tap(from, handler);
        host.run(100);
        Activity web = host.top();
        assertTrue(web instanceof WebViewFullActivity);
        String loaded = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(loaded, loaded != null && loaded.startsWith(page));
        web.finish();
        host.run(100);
    }

    @Test
    public void supportEmailAndAndroidIdAreCopied() throws Exception {
        AppHost host = new AppHost(EngineServer.class);
        // the device's ID, which Robolectric leaves unset (a device answers the System alias from Secure)
        Settings.System.putString(host.app.getContentResolver(), Settings.System.ANDROID_ID, "5f1c0a9e3b7d2468");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        Activity main = host.mainScreen();
        opensPage(host, main, "onHelp", "https://help.example/helpcenter.html");
        AppHost.tap(main, "onSetClick");
        host.run(100);
        Activity settings = host.top();

        AppHost.tap(settings, "onSubTool");
        host.run(100);
        Activity help = host.top();
        assertTrue(help instanceof HelpAndFeedbackActivity);
        AppHost.tap(help, "onContactEmail");
        assertEquals(help.getString(R.string.txt_official_Email_path), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        opensPage(host, help, "onContactFeedback", "https://service.example/app/feedback.html");
        opensPage(host, help, "onContactHelp", "https://service.example/app/helpcenter.html");
        help.finish();
        host.run(100);

        AppHost.tap(host.top(), "onAbout");
        host.run(100);
        Activity about = host.top();
        assertTrue(about instanceof AboutActivity);
        AppHost.tap(about, "onCopy");
        assertEquals("5f1c0a9e3b7d2468", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        opensPage(host, about, "onAgreement", "https://service.example/app/EULA.html");
        opensPage(host, about, "onPrivacy", "https://service.example/app/Privacy.html");
        opensPage(host, about, "onSourceData", "https://service.example/pages/open_source_infos_android.html");
    }
}
