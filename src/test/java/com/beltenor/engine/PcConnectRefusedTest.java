package com.beltenor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.pc.PcStandIn;

/** A PC that refuses the device check, then one whose answer lacks a required key. */
@RunWith(RobolectricTestRunner.class)
public class PcConnectRefusedTest {
    private AppHost host;

    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = text(((ViewGroup) view).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView());
    }

    @Test
    public void refusedThenMissingKeyShowTheirFailures() throws Exception {
        PcStandIn pc = new PcStandIn();
        pc.log = false;
        pc.checkStatus = 102;
        pc.start(0);
        host = new AppHost(EngineServer.class);
        host.radiosOn();
        MainActivity main = (MainActivity) host.mainScreen();
        AppHost.listPc(pc);
        host.run(200);
        RecyclerView rows = main.findViewById(R.id.rvDevices);

        // status 102: the PC is busy
        rows.getChildAt(0).findViewById(R.id.btnConnectCancel).performClick();
        String busy = main.getString(R.string.txt_fail_device_busy);
        host.until(() -> busy.equals(toast()));
        assertEquals(busy, toast());
        assertEquals(View.GONE, main.getLayoutConnectedDevice().getVisibility());
        host.until(() -> !pc.isConnected());

        // a device-check answer without bizPorts: the parameter check fails
        pc.checkStatus = 0;
        pc.omitCheckKey = "bizPorts";
        host.run(1000);
        Thread.sleep(1100); // the row refuses a tap within a second (of the wall clock) of the last one
        rows.getChildAt(0).findViewById(R.id.btnConnectCancel).performClick();
        String parameter = main.getString(R.string.txt_parameter_check_failure);
        host.until(() -> parameter.equals(toast()));
        assertEquals(parameter, toast());
        assertFalse(main.getLayoutConnectedDevice().getVisibility() == View.VISIBLE);
        pc.stop();
    }
}
