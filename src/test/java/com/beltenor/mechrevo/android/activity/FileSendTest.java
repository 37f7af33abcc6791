package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.pc.PcStandIn;

/** Files go from the phone to the PC stand-in, picked in the app or shared from another app. */
@RunWith(RobolectricTestRunner.class)
public class FileSendTest {
    static void until(AppHost host, BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) host.run(50);
    }

    /** The main screen connected to the stand-in through its device list. */
    static MainActivity connect(AppHost host, PcStandIn pc) throws Exception {
        return connect(host, pc, start(host));
    }

    static MainActivity start(AppHost host) throws Exception {
        host.radiosOn();
        return (MainActivity) host.mainScreen();
    }

    static MainActivity connect(AppHost host, PcStandIn pc, MainActivity main) throws Exception {
        AppHost.listPc(pc);
        host.run(200);
        androidx.recyclerview.widget.RecyclerView devices = main.findViewById(R.id.rvDevices);
        devices.getChildAt(0).findViewById(R.id.btnConnectCancel).performClick();
        until(host, () -> main.getLayoutConnectedDevice().getVisibility() == View.VISIBLE && pc.phoneCtrlPort != 0, 15000);
        return main;
    }

    static File file(String name, int size) throws Exception {
        File f = new File(Files.createTempDirectory("phone").toFile(), name);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31 + name.length());
        Files.write(f.toPath(), data);
        return f;
    }

    /** Waits for the stand-in to hold byte-identical copies of the files. */
    static int assertReceived(AppHost host, MainActivity main, PcStandIn pc, File... files) throws Exception {
        ProgressBar bar = main.findViewById(R.id.fileProgressBar);
        int most = 0;
        long end = System.currentTimeMillis() + 15000;
        // one main-looper message at a time, so each progress update is seen before the end resets the bar
        while ((pc.receivedFiles.size() < files.length || !main.getFileTaskId().isEmpty()
                || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) host.run(50);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            most = Math.max(most, bar.getProgress());
        }
        for (File f : files) {
            File copy = new File(pc.receiveDir, f.getName());
            assertArrayEquals(f.getName(), Files.readAllBytes(f.toPath()), Files.readAllBytes(copy.toPath()));
        }
        return most;
    }

    static boolean shown(String text) throws Exception {
        List<View> found = new ArrayList<>();
        for (View window : AppHost.windows()) {
            ArrayList<View> views = new ArrayList<>();
            window.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            found.addAll(views);
        }
        return !found.isEmpty();
    }

    private static void pick(AppHost host, MainActivity main, int id) throws Exception {
        AppHost.tap(main, "onSendFile");
        host.run(100);
        List<View> windows = AppHost.windows();
        windows.get(windows.size() - 1).findViewById(id).performClick();
    }

    @Test
    public void picksFilesAndPicturesAndSendsShares() throws Exception {
        PcStandIn pc = new PcStandIn();
        pc.log = false;
        pc.start(0);
        AppHost host = new AppHost(EngineServer.class);
        MainActivity main = start(host);

        // shared from another app before connecting: the share bar keeps them, connecting sends them
        File s = file("s1.txt", 2000), t = file("s2.txt", 3000), u = file("s3.txt", 100);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(s));
        uris.add(Uri.fromFile(t));
        host.stack.get(host.stack.size() - 1).newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        host.run(100);
        assertTrue(main.getLlShareSend().isShown());
        connect(host, pc, main);
        assertReceived(host, main, pc, s, t);
        // shared while connected: sent at once
        pc.receivedFiles.clear();
        host.stack.get(host.stack.size() - 1).newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(u)));
        assertReceived(host, main, pc, u);

        // send files: the system's document picker answers with two file uris
        pc.receivedFiles.clear();
        File a = file("a.bin", 300_000), b = file("b.txt", 1234);
        pick(host, main, R.id.tvSendFiles);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(a)));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(b)));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, picked);
        assertTrue("progress shown", assertReceived(host, main, pc, a, b) > 0);
        assertTrue(shown(main.getString(R.string.send_success)));

        // send pictures: the picture picker returns two pictures
        pc.receivedFiles.clear();
        File p = file("p.jpg", 50_000), q = file("q.png", 7000);
        pick(host, main, R.id.tvSendPix);
        host.run(100);
        Activity picker = host.top();
        assertTrue(picker instanceof PictureSelectorSupporterActivity);
        ArrayList<LocalMedia> media = new ArrayList<>();
        media.add(new LocalMedia(Uri.fromFile(p).toString(), p.getPath()));
        media.add(new LocalMedia(Uri.fromFile(q).toString(), q.getPath()));
        picker.setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_media", media));
        picker.finish();
        host.run(100);
        assertReceived(host, main, pc, p, q);

        // the app started by a share while connected sends the shared file once
        pc.receivedFiles.clear();
        File v = file("v.txt", 500);
        MainActivity shared = (MainActivity) host.start(new Intent(host.app, MainActivity.class)
                .setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(v)));
        assertReceived(host, shared, pc, v);
        host.run(1000);
        assertEquals(1, pc.receivedFiles.size());

        pc.stop();
    }
}
