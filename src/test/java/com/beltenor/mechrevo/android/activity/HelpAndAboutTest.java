package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;

import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help and feedback's e-mail and About's Android ID, copied from the settings screen's entries. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndAboutTest {

    @Test
    public void supportEmailAndAndroidIdAreCopied() throws Exception {
        AppHost host = new AppHost(EngineServer.class);
        // the device's ID, which Robolectric leaves unset (a device answers the System alias from Secure)
        Settings.System.putString(host.app.getContentResolver(), Settings.System.ANDROID_ID, "5f1c0a9e3b7d2468");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        AppHost.tap(host.mainScreen(), "onSetClick");
        host.run(100);
        Activity settings = host.top();

        AppHost.tap(settings, "onSubTool");
        host.run(100);
        Activity help = host.top();
        assertTrue(help instanceof HelpAndFeedbackActivity);
        AppHost.tap(help, "onContactEmail");
        assertEquals(help.getString(R.string.txt_official_Email_path), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        help.finish();
        host.run(100);

        AppHost.tap(host.top(), "onAbout");
        host.run(100);
        Activity about = host.top();
        assertTrue(about instanceof AboutActivity);
        AppHost.tap(about, "onCopy");
        assertEquals("5f1c0a9e3b7d2468", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
