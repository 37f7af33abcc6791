package com.beltenor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogFileTest {
    @Test
    public void logLinesReachTheFileAndTheUploadZip() throws Exception {
        L.init(RuntimeEnvironment.getApplication(), false, true, true);
        for (int i = 0; i < 10; i++) {
            L.d("tag", "line" + i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        File[] logs = null;
        for (int i = 0; i < 100 && (logs == null || logs.length == 0 || logs[0].length() == 0); i++) {
            Thread.sleep(50);
            logs = L.getFile().listFiles();
        }
        assertEquals(1, logs.length);

        File zip = L.getZipFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals(logs[0].getName(), entry.getName());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            String text = out.toString("UTF-8");
            assertTrue(text, text.contains("D tag:line0") && text.contains("D tag:line9"));
        }
    }
}
