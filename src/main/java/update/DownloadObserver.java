package update;

import android.app.DownloadManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * Follows the download in DownloadManager and shows its progress in the download dialog.
 */
public final class DownloadObserver extends ContentObserver
{
    public final UpdateManager manager;

    public DownloadObserver(UpdateManager manager, Handler handler)
    {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        DownloadDialog dialog = manager.progressDialog;
        if (dialog == null || manager.downloadManager == null)
        {
            return;
        }
        try (Cursor cursor = manager.downloadManager.query(new DownloadManager.Query().setFilterById(manager.downloadId)))
        {
            if (cursor == null || !cursor.moveToFirst())
            {
                return;
            }
            long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Until the server's reply gives the length, the size the update check reported (appSize) stands in.
            if (total <= 0)
            {
                total = manager.downloadProgress;
            }
            if (total > 0)
            {
                int percent = (int) Math.min(100, done * 100 / total);
                dialog.percentText.setText(percent + "%");
                dialog.progressBar.setProgress(percent);
            }
        }
    }
}
