package com.beltenor.mechrevo.android.activity;

import static com.beltenor.mechrevo.android.activity.FileSendTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.beltenor.engine.entity.FileDataEntity;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;
import com.beltenor.transferlib.enums.TaskState;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.pc.PcStandIn;

/** The PC stand-in sends files to the phone; a running transfer is cancelled from the phone. */
@RunWith(RobolectricTestRunner.class)
public class FileReceiveTest {

    /** Runs the app until the stand-in's task reaches the state. */
    private static boolean reaches(AppHost host, PcStandIn pc, String task, TaskState state, long ms) throws Exception {
        until(host, () -> Integer.valueOf(state.getValue()).equals(pc.fileTasks.get(task)), ms);
        return Integer.valueOf(state.getValue()).equals(pc.fileTasks.get(task));
    }

    /** Sets the app's "all files access" (what Environment.isExternalStorageManager reads). */
    private static void allFiles(AppHost host, int mode) {
        shadowOf(host.app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                host.app.getApplicationInfo().uid, host.app.getPackageName(), mode);
    }

    @Test
    public void receivesWithPermissionRefusesWithoutInBackgroundAndCancels() throws Exception {
        PcStandIn pc = new PcStandIn();
        pc.log = false;
        pc.start(0);
        AppHost host = new AppHost(EngineServer.class);
        MainActivity main = FileSendTest.connect(host, pc);

        // without file permission, in the background: refused
        allFiles(host, AppOpsManager.MODE_ERRORED);
        ActivityController<?> shown = host.stack.get(host.stack.size() - 1);
        shown.pause().stop();
        String task = pc.sendFiles(FileSendTest.file("no.txt", 10).getPath());
        assertTrue(reaches(host, pc, task, TaskState.Reject, 10000));
        shown.restart().resume();
        host.run(300);

        allFiles(host, AppOpsManager.MODE_ALLOWED);
        // with file permission: into Downloads, recorded, and the received files screen lists them
        File a = FileSendTest.file("r1.bin", 200_000), b = FileSendTest.file("r2.txt", 999);
        task = pc.sendFiles(a.getPath(), b.getPath());
        assertTrue(reaches(host, pc, task, TaskState.TransferDone, 15000));
        until(host, () -> host.top() instanceof ReceivedFileActivity, 5000);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        for (File f : new File[] {a, b}) {
            assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(downloads, f.getName()).toPath()));
        }
        assertEquals(2, LitePal.where("isRev = ?", "1").find(FileDataEntity.class).size());
        RecyclerView list = host.top().findViewById(R.id.rvFileList);
        until(host, () -> list.getChildCount() == 2, 5000);
        assertEquals(2, list.getChildCount());
        host.top().finish();
        host.run(300);

        // cancel: the phone sends a large file, taps cancel mid-way and confirms
        File big = Files.createTempFile("big", ".bin").toFile();
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(200L << 20);
        }
        main.sendFile(List.of(big.getPath()));
        ProgressBar bar = main.findViewById(R.id.fileProgressBar);
        long end = System.currentTimeMillis() + 15000;
        while (bar.getProgress() == 0 && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(1);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        String sending = main.getFileTaskId();
        AppHost.tap(main, "onCancelSend");
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> yes = new ArrayList<>();
        for (View window : AppHost.windows()) {
            window.findViewsWithText(yes, main.getString(R.string.txt_yes), View.FIND_VIEWS_WITH_TEXT);
        }
        yes.get(0).performClick();
        assertTrue(reaches(host, pc, sending, TaskState.TransferCancel, 5000));
        host.run(300);
        assertEquals("", main.getFileTaskId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvSendFile).getVisibility());
        assertFalse(pc.receivedFiles.stream().anyMatch(f -> f.getName().equals(big.getName())));
        File part = new File(pc.receiveDir, big.getName());
        assertTrue("stopped mid-way", part.length() < big.length());
        part.delete();
        big.delete();
        pc.stop();
    }
}
