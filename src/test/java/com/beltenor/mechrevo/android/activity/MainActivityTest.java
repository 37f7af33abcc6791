package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.entity.Device;
import com.beltenor.engine.observer.ConcreteSubject;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.server.BaseServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The main screen: permission and switch rows, the device list and its search. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void rowsAskForWhatIsMissingThenTheListSearches() throws Exception {
        AppHost host = new AppHost(EngineServer.class);
        PreferenceUtils.INSTANCE.applyBoolean("is_show_agreement", true);
        host.launch();
        host.run(1500);
        MainActivity main = (MainActivity) host.top();
        assertTrue(host.services.containsKey(BaseServer.class.getName()));

        // no permission yet: the Bluetooth and location rows, each with its button
        RecyclerView rows = main.findViewById(R.id.rvPermission);
        assertEquals(View.VISIBLE, rows.getVisibility());
        String shown = texts(rows);
        assertTrue(shown, shown.contains(main.getString(R.string.txt_bt_permission))
                && shown.contains(main.getString(R.string.txt_location_permission_no))
                && shown.contains(main.getString(R.string.txt_to_open)));
        rows.getChildAt(0).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.BLUETOOTH_CONNECT));

        // granted, with Bluetooth and location off: the switch rows; the Bluetooth one asks to enable it
        String[] all = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(host.app).grantPermissions(all);
        LocationManager location = host.app.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.onRequestPermissionsResult(123, all, new int[all.length]);
        host.run(200);
        shown = texts(rows);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertTrue(shown, shown.contains(main.getString(R.string.txt_disable_bt))
                && shown.contains(main.getString(R.string.txt_gps_disable)));
        rows.getChildAt(0).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(host.app).peekNextStartedActivityForResult().intent.getAction());
        host.run(100);

        // all on: the device list searches, shows what the engine finds, and stops after 30 s
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        host.run(200);
        RecyclerView devices = main.findViewById(R.id.rvDevices);
        assertEquals(View.VISIBLE, devices.getVisibility());
        assertFalse("searching", main.getIvRefresh().isEnabled());
        assertTrue(texts(devices), texts(devices).contains(main.getString(R.string.tx_searching_device)));
        Device pc = new Device();
        pc.btName = "Office PC";
        pc.btMac = "00:11:22:33:44:55";
        pc.setDevType(1);
        ConcreteSubject.Companion.getInstance().addDevice(pc);
        host.run(200);
        assertTrue(texts(devices), texts(devices).contains("Office PC"));
        host.run(30000);
        assertTrue("the search ends after 30 s", main.getIvRefresh().isEnabled());

        // refresh clears the list and searches again for 30 s
        main.onStartSearch(main.getIvRefresh());
        host.run(200);
        assertFalse(main.getIvRefresh().isEnabled());
        assertTrue(texts(devices), texts(devices).contains(main.getString(R.string.tx_searching_device)));
        host.run(27800);
        assertFalse(main.getIvRefresh().isEnabled());
        host.run(2500);
        assertTrue(main.getIvRefresh().isEnabled());
        assertNotNull(main.findViewById(R.id.tvLocalBtName));
    }
}
