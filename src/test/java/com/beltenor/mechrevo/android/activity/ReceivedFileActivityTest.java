package com.beltenor.mechrevo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.entity.FileDataEntity;
import com.beltenor.engine.server.EngineServer;
import com.beltenor.mechrevo.android.AppHost;
import com.beltenor.mechrevo.android.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/** The received files screen lists, opens and deletes what the phone received. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedFileActivityTest {
    private static File received(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        new FileDataEntity("1", name, file.getPath()).save();
        return file;
    }

    @Test
    public void listsOpensAndDeletesReceivedFiles() throws Exception {
        PreferenceUtils.INSTANCE.applyBoolean("is_show_agreement", true);
        AppHost host = new AppHost(EngineServer.class);
        host.launch();
        for (int i = 0; i < 50 && !(host.top() instanceof MainActivity); i++) host.run(100);
        File a = received("a.txt");
        File b = received("b.txt");
        File gone = received("gone.txt");
        assertTrue(gone.delete());

        MainActivity main = (MainActivity) host.top();
        ArrayList<View> icons = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(icons, main.getString(R.string.txt_rev_file),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        icons.get(0).performClick();
        host.run(300);
        ReceivedFileActivity screen = (ReceivedFileActivity) host.top();
        RecyclerView list = screen.findViewById(R.id.rvFileList);
        // the records load on a worker thread, the list fills on the main thread
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) host.run(100);
        // newest first; the record whose file is gone is dropped, from the database too
        assertEquals(2, list.getChildCount());
        assertEquals(2, LitePal.where("isRev = 1").find(FileDataEntity.class).size());

        // a tap opens the file with the system's chooser
        list.getChildAt(1).performClick();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("a.txt"));

        // edit mode, check the first row (b.txt), delete it after confirming
        list.getChildAt(0).performLongClick();
        host.run(200);
        list.getChildAt(0).performClick();
        screen.findViewById(R.id.llDelete).performClick();
        host.run(200);
        View confirm = null;
        for (View window : AppHost.windows()) {
            View v = window.findViewById(R.id.btnConfirming);
            if (v != null && v.isShown()) confirm = v;
        }
        confirm.performClick();
        host.run(500);
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals(1, list.getChildCount());
        assertEquals("a.txt", LitePal.where("isRev = 1").find(FileDataEntity.class).get(0).fileName);
    }
}
