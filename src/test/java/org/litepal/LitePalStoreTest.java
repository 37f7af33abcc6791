package org.litepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The received-file list as the app keeps it: upsert by path, list received newest first, delete by id. */
@RunWith(RobolectricTestRunner.class)
public class LitePalStoreTest {

    public static class FileRow extends LitePalSupport {
        @Column(index = true)
        private long id;
        public String isRev = "0";
        public String filePath = "";
        public long dataTime;
        @Column(ignore = true)
        public boolean isCheck;

        public FileRow() {
        }

        FileRow(String isRev, String filePath, long dataTime) {
            this.isRev = isRev;
            this.filePath = filePath;
            this.dataTime = dataTime;
            this.isCheck = true;
        }
    }

    @Test
    public void upsertListAndDelete() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
        assertTrue(new FileRow("1", "/a", 1).save());
        assertTrue(new FileRow("0", "/b", 3).save());
        // same path received again: the row is updated, not doubled
        assertTrue(new FileRow("1", "/a", 5).saveOrUpdate("filePath = ? and isRev = ?", "/a", "1"));
        assertTrue(new FileRow("1", "/c", 4).saveOrUpdate("filePath = ? and isRev = ?", "/c", "1"));

        List<FileRow> received = LitePal.where("isRev = 1").order("dataTime desc").find(FileRow.class);
        assertEquals(2, received.size());
        assertEquals("/a", received.get(0).filePath);
        assertEquals(5, received.get(0).dataTime);
        assertEquals("/c", received.get(1).filePath);
        assertFalse(received.get(0).isCheck);

        assertEquals(1, LitePal.delete(FileRow.class, received.get(0).id));
        assertEquals(2, LitePal.findAll(FileRow.class).size());
        assertEquals(1, LitePal.where("filePath = ? and isRev = ?", "/c", "1").find(FileRow.class).size());
    }
}
