/*
 * Watches connectivity broadcasts during an update download and stops or restarts it. On
 * disconnect it removes the download, drops the completion receiver and the observer, and closes
 * the progress dialog. On reconnect it acts only if the dialog still exists and DownloadManager
 * reports the download as not active. It then enqueues the saved Request again under a new id and
 * registers those listeners again. All state lives on the shared UpdateManager.
 */
package update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;


import util.UpdateLog;

public final class NetworkChangeReceiver extends BroadcastReceiver
{

    public final DownloadManager.Request request;
    public final UpdateManager manager;

    public NetworkChangeReceiver(UpdateManager manager, DownloadManager.Request request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Bluetooth ACL broadcasts delivered to this receiver are only logged.
        Log.w("OTA_UPDATE", "action: " + intent.getAction());
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                try {
                    // Any failure is logged and skips the remaining steps in this try.
                    manager.downloadManager.remove(manager.downloadId);
                    manager.appContext.getContentResolver().unregisterContentObserver(manager.downloadObserver);
                    manager.appContext.unregisterReceiver(manager.completeReceiver);
                } catch (Exception e) {
                    UpdateLog.log("e->" + e);
                }
                DownloadDialog progressDialog = manager.progressDialog;
                // The dialog is closed and cleared only when showing. Callback code 4 carries
                // cancel_enforce for a forced update, otherwise cancel.
                if (progressDialog != null && progressDialog.dialog.isShowing()) {
                    manager.progressDialog.dialog.dismiss();
                    manager.progressDialog = null;
                    VersionCallback versionCallback = manager.callback;
                    if (versionCallback != null) {
                        versionCallback.versionCallback(4, manager.forceUpdate ? "cancel_enforce" : "cancel");
                    }
                }
                UpdateLog.log("BaseService->broadcastReceiver->wifi断开");
            } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                UpdateLog.log("BaseService->broadcastReceiver->wifi连接 " + networkInfo);
                DownloadDialog downloadDialog = manager.progressDialog;
                // A disconnect that closed the dialog leaves this null, so a restart happens only
                // when the dialog survived.
                if (downloadDialog != null) {
                    // isEmpty(null) returns true, so this path hides the divider and the retry
                    // button.
                    boolean isEmpty = TextUtils.isEmpty(null);
                    if (isEmpty) {
                        downloadDialog.line.setVisibility(View.GONE);
                        downloadDialog.retryButton.setVisibility(View.GONE);
                    } else {
                        downloadDialog.line.setVisibility(View.VISIBLE);
                        downloadDialog.cancelButton.setVisibility(View.VISIBLE);
                        downloadDialog.retryButton.setVisibility(View.VISIBLE);
                        downloadDialog.retryButton.setText(null);
                        downloadDialog.retryButton.setOnClickListener(v -> downloadDialog.dialog.dismiss());
                    }
                    // A running, pending or paused download is left as it is.
                    if (isDownloadActive()) {
                        return;
                    }
                    try {
                        // Removing the old id and unregistering first keeps one download and one
                        // registration. Failures, such as unregistering a receiver already dropped
                        // at disconnect, are ignored.
                        manager.downloadManager.remove(manager.downloadId);
                        manager.appContext.getContentResolver().unregisterContentObserver(manager.downloadObserver);
                        manager.appContext.unregisterReceiver(manager.completeReceiver);
                    } catch (Exception ignored) {
                    }
                    try {
                        // The same Request is queued again, so it writes to the same destination
                        // file. The new id replaces the old one for DownloadCompleteReceiver to
                        // match.
                        manager.downloadId = manager.downloadManager.enqueue(request);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            manager.appContext.registerReceiver(manager.completeReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), Context.RECEIVER_EXPORTED);
                        } else {
                            manager.appContext.registerReceiver(manager.completeReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
                        }
                        manager.appContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, manager.downloadObserver);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Queries DownloadManager for the current id and reads its status. A missing row, a finished
     * or failed status, or any exception gives false.
     */
    private boolean isDownloadActive() {
        try (Cursor cursor = manager.downloadManager.query(new DownloadManager.Query().setFilterById(manager.downloadId))) {
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                return status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_PAUSED;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
