package com.beltenor.mechrevo.android;

import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app as Android would (the manifest's application, then the
 * launcher activity), with the HTTP API and PC stand-ins on loopback (the PC under connection code
 * PC12345), keeps the main looper running for -Dstart.seconds (default 20) and saves a
 * PNG of each screen under target/screens. On the agreement window it taps "agree" unless
 * -Dstart.accept=false. Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(com.beltenor.engine.server.EngineServer.class).screensIn(new File("target/screens"));
        // the PC the app works with: the stand-in on loopback, found by its connection code
        standin.pc.PcStandIn pc = new standin.pc.PcStandIn();
        pc.start(0);
        pc.registerProjectionCode(System.getProperty("api.base"), "PC12345");
        System.out.println("PC stand-in on 127.0.0.1:" + pc.getPort() + ", connection code PC12345");
        host.launch();
        long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 20);
        boolean answered = false;
        while (System.currentTimeMillis() < end) {
            host.run(500);
            for (View window : AppHost.windows()) {
                View agree = window.findViewById(R.id.tvSendPix);
                if (!answered && agree != null && window.findViewById(R.id.tvAgreement) != null) {
                    answered = true;
                    View choice = Boolean.parseBoolean(System.getProperty("start.accept", "true"))
                            ? agree : window.findViewById(R.id.tvSendFiles);
                    choice.performClick();
                }
            }
        }
    }
}
