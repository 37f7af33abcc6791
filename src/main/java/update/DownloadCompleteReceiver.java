/*
 * Reacts to the download-complete broadcast for the download started by ActionClickListener. It
 * matches the broadcast's id against manager.downloadId and builds a FileProvider URI for the
 * saved package. It passes the URI to the VersionCallback and closes the progress dialog. When
 * checkParams.checkEnabled is set, it also starts the package viewer.
 */
package update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

import util.UpdateLog;

public final class DownloadCompleteReceiver extends BroadcastReceiver
{

    public final String apkName;
    public final UpdateManager manager;
    public final Activity activity;

    public DownloadCompleteReceiver(UpdateManager manager, String apkName, Activity activity)
    {
        this.manager = manager;
        this.apkName = apkName;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // This is -1 when the extra is missing, and then it matches only if downloadId was also
        // reset to -1.
        long completeDownLoadId = intent.getLongExtra("extra_download_id", -1L);
        String action = intent.getAction();
        StringBuilder sb = new StringBuilder("收到广播---onReceive>");
        sb.append(action);
        sb.append(" mReqId:");
        sb.append(manager.downloadId);
        sb.append(" completeDownLoadId:");
        sb.append(completeDownLoadId);
        UpdateLog.logVerbose(sb.toString());
        Intent install = new Intent();
        install.setAction("android.intent.action.VIEW");
        if (completeDownLoadId == manager.downloadId)
        {
            StringBuilder sb2 = new StringBuilder("--------------\ndownloadAPK  getPackageName= ");
            sb2.append(manager.appContext.getPackageName());
            UpdateLog.logVerbose(sb2.toString());
            // The authority is the package name plus .fileProvider. The path rebuilds the
            // destination chosen in ActionClickListener from the same apkName.
            Uri apkUri = FileProvider.getUriForFile(context, manager.appContext.getPackageName() + ".fileProvider", new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName));
            install.addFlags(3);
            VersionCallback callback = manager.callback;
            if (callback != null)
            {
                callback.downloadComplete(apkUri, manager.forceUpdate);
            }
            DownloadDialog progressDialog = manager.progressDialog;
            if (progressDialog != null)
            {
                progressDialog.dialog.dismiss();
                // Cleared so later network events find no dialog to update.
                manager.progressDialog = null;
            }
            if (manager.checkParams.checkEnabled)
            {

                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // 1001 is the request code the activity gets back in onActivityResult.
                activity.startActivityForResult(install, 1001);
                return;
            }
        }
    }
}
