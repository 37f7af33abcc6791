package com.beltenor.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    /**
     * Zips every file under srcPath into zipPath (entries relative to srcPath). Returns false when
     * srcPath is no folder or writing fails.
     */
    public static boolean zipFolder(String srcPath, String zipPath) {
        File src = new File(srcPath);
        if (!src.isDirectory()) {
            return false;
        }
        File zip = new File(zipPath);
        if (zip.getParentFile() != null) {
            zip.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            zipFiles(src, "", out);
            return true;
        } catch (IOException e) {
            L.e("zipFolder " + e);
            return false;
        }
    }

    private static void zipFiles(File dir, String prefix, ZipOutputStream out) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        byte[] buf = new byte[8192];
        for (File f : files) {
            if (f.isDirectory()) {
                zipFiles(f, prefix + f.getName() + "/", out);
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + f.getName()));
            try (FileInputStream in = new FileInputStream(f)) {
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            out.closeEntry();
        }
    }
}
