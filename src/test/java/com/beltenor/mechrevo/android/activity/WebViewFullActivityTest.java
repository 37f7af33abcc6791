package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The in-app browser's rules for links, scripts and the way back. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFullActivityTest {

    private static WebView open(AppHost host, Intent intent) throws Exception {
        return host.start(intent).findViewById(R.id.webView);
    }

    @Test
    public void scriptsOnlyForAllowedHostsAndAppLinksLeave() throws Exception {
        AppHost host = new AppHost();
        Intent page = new Intent(host.app, WebViewFullActivity.class);
        WebView other = open(host, new Intent(page).putExtra("url", "https://pages.example.org/a.html"));
        assertFalse(other.getSettings().getJavaScriptEnabled());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("nothing loads, so no loading dialog blocks the screen", loading == null || !loading.isShowing());
        WebView allowed = open(host, new Intent(page).putExtra("url", "https://github.com/a"));
        assertTrue(allowed.getSettings().getJavaScriptEnabled());
        assertEquals("https://github.com/a", shadowOf(allowed).getLastLoadedUrl());

        WebViewClient client = shadowOf(allowed).getWebViewClient();
        for (String link : new String[] {"weixin://dl/chat", "alipays://platformapi/startapp", "mailto:support@example.com", "tel:10086"}) {
            assertTrue(client.shouldOverrideUrlLoading(allowed, link));
            Intent out = shadowOf(host.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(link, out.getDataString());
        }
        assertTrue(client.shouldOverrideUrlLoading(allowed, "https://github.com/b"));
        assertEquals("https://github.com/b", shadowOf(allowed).getLastLoadedUrl());
        // a link to a host off the list leaves for the browser, away from the scripts and the bridge
        assertTrue(client.shouldOverrideUrlLoading(allowed, "https://pages.example.org/b"));
        assertEquals("https://pages.example.org/b", shadowOf(host.app).getNextStartedActivity().getDataString());
        assertEquals("https://github.com/b", shadowOf(allowed).getLastLoadedUrl());

        Object bridge = shadowOf(allowed).getJavascriptInterface("android");
        bridge.getClass().getMethod("jsAndroid", String.class).invoke(bridge, "paid");
        assertEquals("paid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromTheSplashPageGoesToTheMainScreen() throws Exception {
        AppHost host = new AppHost();
        Activity page = host.start(new Intent(host.app, WebViewFullActivity.class)
                .putExtra("url", "https://github.com/a").putExtra("splash", 1));
        AppHost.tap(page, "onBack");
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
