package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.pc.PcStandIn;

/** The log report from Help and feedback (at most once in 30 s), and the automatic one after a failed connection. */
@RunWith(RobolectricTestRunner.class)
public class LogReportTest {
    private AppHost host;

    private void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) host.run(100);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void logsAreUploadedAndReportedOnRequestAndAfterAConnectionError() throws Exception {
        PcStandIn pc = new PcStandIn();
        pc.log = false;
        pc.checkStatus = 102;
        pc.start(0);
        host = new AppHost(EngineServer.class);
        host.radiosOn();
        MainActivity main = (MainActivity) host.mainScreen();
        AppHost.tap(main, "onSetClick");
        host.run(100);
        AppHost.tap(host.top(), "onSubTool");
        host.run(100);
        Activity help = host.top();
        assertTrue(help instanceof HelpAndFeedbackActivity);

        // the zipped logs are uploaded, then the feedback carries the url the upload returned
        AppHost.tap(help, "onContactLogReport");
        until(() -> !host.api.feedback.isEmpty());
        assertEquals(1, host.api.uploads.size());
        assertEquals("2", host.api.uploads.get(0).get("type"));
        Map<String, Object> report = host.api.feedback.get(0);
        assertEquals("0", report.get("type"));
        String url = (String) report.get("content");
        assertTrue(url, url.endsWith("/files/" + host.api.uploads.get(0).get("file")));
        try (ZipInputStream zip = new ZipInputStream(new URL(url).openStream())) {
            assertNotNull(zip.getNextEntry());
        }
        host.run(200);
        assertEquals(help.getString(R.string.txt_upload_success_toast), toast());

        // a second report within 30 s is refused
        AppHost.tap(help, "onContactLogReport");
        host.run(500);
        assertEquals(help.getString(R.string.txt_upload_again), toast());
        assertEquals(1, host.api.uploads.size());
        help.finish();
        host.run(100);
        host.top().finish();
        until(() -> host.top() == main);

        // the PC refuses the connection: the main screen reports it with the logs on its own
        host.connect(pc, main);
        until(() -> host.api.feedback.size() == 2);
        assertEquals(2, host.api.uploads.size());
        report = host.api.feedback.get(1);
        assertEquals("2", report.get("type"));
        assertEquals("2", report.get("errCode"));
        String content = (String) report.get("content");
        assertTrue(content, content.contains("连接错误码:2") && content.endsWith("/files/" + host.api.uploads.get(1).get("file")));
        pc.stop();
        host.api.stop();
    }
}
