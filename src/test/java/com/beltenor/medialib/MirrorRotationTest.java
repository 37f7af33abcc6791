package com.beltenor.medialib;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Surface;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class MirrorRotationTest {
    private MirrorRig rig;

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void rotationAndScreenOffReachThePc() throws Exception {
        rig = new MirrorRig();
        rig.connect();
        ScreenRecordService service = rig.startMirroring();

        // the screen goes off
        rig.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        JsonObject screen = awaitCast("oecast_screen_state", "state", 3);
        assertNotNull(rig.pc.castStates.toString(), screen);

        // the phone turns to landscape; Android tells the running service
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        service.onConfigurationChanged(rig.app.getResources().getConfiguration());
        JsonObject rotation = awaitCast("oecast_rotation", "angle", Surface.ROTATION_90);
        assertNotNull(rig.pc.castStates.toString(), rotation);
    }

    private JsonObject awaitCast(String parameterType, String key, int value) throws Exception {
        JsonObject[] found = new JsonObject[1];
        rig.until(() -> {
            for (JsonObject p : rig.pc.castStates) {
                if (parameterType.equals(p.get("parameterType").getAsString()) && p.has(key) && p.get(key).getAsInt() == value) {
                    found[0] = p;
                    return true;
                }
            }
            return false;
        }, 5000);
        return found[0];
    }
}
