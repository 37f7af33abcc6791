/*
 * Handles the buttons of the update flow, chosen by the action code given at construction: 0
 * starts the package download, 1 records the date and closes the update dialog, and any other
 * value (2 is used) cancels a running download. Action 0 stores the DownloadManager, observer,
 * receivers, progress dialog and download id on the shared UpdateManager.
 * DownloadCompleteReceiver, NetworkChangeReceiver and the cancel path read them from there later.
 * Each path reports a status code to the manager's VersionCallback and dismisses its dialog.
 */
package update;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;


import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import util.UpdateLog;

public final class ActionClickListener implements View.OnClickListener
{

    public final int action;
    public final UpdateManager manager;

    public ActionClickListener(UpdateManager manager, int action)
    {
        this.action = action;
        this.manager = manager;
    }

    @Override
    public final void onClick(View view)
    {
        switch(action)
        {
            case 0:
            {
                VersionCallback versionCallback = manager.callback;
                if (versionCallback != null)
                {
                    // Code 6 is reported before the activity is checked, so it is sent even when
                    // no download starts.
                    versionCallback.versionCallback(6, "");
                }
                Activity context = (Activity) manager.activityRef.get();
                // If the activity has been collected, only the update dialog is dismissed and no
                // download starts.
                if (context != null)
                {
                    UpdateLog.log("downloadAPK downloadUrl=" + manager.versionData.downloadUrl);
                    // This is the index just after the last '/', so a URL ending in /files/app.apk
                    // gives app.apk. With no slash the index is 0, and appName stays empty.
                    int apk_length = manager.versionData.downloadUrl.lastIndexOf("/") + 1;
                    String appName = "";
                    Log.e("downloadAPK", "apk_length=" + apk_length + ",packageName=" + manager.appContext.getPackageName());
                    if (apk_length > 1)
                    {
                        try
                        {
                            appName = manager.versionData.downloadUrl.substring(apk_length);
                            Log.i("downloadAPK", "appName:" + appName);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    File mApkFile = new File(manager.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), appName);
                    // A file left from an earlier download is deleted first, so the new one can be
                    // written to the same path.
                    if (mApkFile.exists())
                    {
                        mApkFile.delete();
                        Log.i("downloadAPK", "del file------:" + mApkFile.getAbsolutePath());
                    }
                    Log.i("downloadAPK", "size=" + manager.downloadProgress + ",down file------:" + mApkFile.getAbsolutePath());
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(manager.versionData.downloadUrl));
                    request.setTitle(manager.versionData.info);
                    request.setDescription(manager.versionData.description);
                    // The system notification stays visible while the download runs and after it
                    // completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationUri(Uri.fromFile(mApkFile));
                    request.setMimeType("application/vnd.android.package-archive");
                    manager.downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // new Handler() binds to the calling thread's looper, here the thread
                    // delivering the click.
                    manager.downloadObserver = new DownloadObserver(manager, new Handler());
                    Log.i("downloadAPK", "size=" + manager.downloadProgress + ",down  file----222--:" + mApkFile.getAbsolutePath());
                    manager.completeReceiver = new DownloadCompleteReceiver(manager, appName, context);
                    manager.progressDialog = new DownloadDialog(context);
                    Dialog dialog = manager.progressDialog.dialog;
                    if (dialog != null)
                    {
                        dialog.setCancelable(false);
                    }
                    DownloadDialog downloadDialog = manager.progressDialog;
                    String cancel = context.getString(StringIds.cancel);
                    // The progress dialog's cancel button reuses this class with action 2.
                    ActionClickListener listener = new ActionClickListener(manager, 2);
                    downloadDialog.percentText.setText("0%");
                    downloadDialog.progressBar.setProgress(0);
                    TextView downCancel = downloadDialog.cancelButton;
                    downCancel.setVisibility(View.VISIBLE);
                    downCancel.setText(cancel);
                    downCancel.setOnClickListener(listener);
                    // The network receiver keeps the request so it can enqueue it again when the
                    // connection returns.
                    manager.networkReceiver = new NetworkChangeReceiver(manager, request);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
                    intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                    // From Android 14 a runtime receiver must declare whether it is exported, so
                    // the flag form of registerReceiver is used there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    {
                        manager.appContext.registerReceiver(manager.networkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                        manager.appContext.registerReceiver(manager.completeReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), Context.RECEIVER_EXPORTED);
                        Log.e("downloadAPK", "registerReceiver mDownloadReceiver");
                    }
                    else
                    {
                        manager.appContext.registerReceiver(manager.networkReceiver, intentFilter);
                        manager.appContext.registerReceiver(manager.completeReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
                    }
                    manager.appContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, manager.downloadObserver);
                    // The receivers and the observer are registered before enqueue. The returned
                    // id is what the completion receiver matches and what the cancel path removes.
                    manager.downloadId = manager.downloadManager.enqueue(request);
                }
                // Dismissed on every action-0 click, even when the activity is gone.
                manager.updateDialog.dialog.dismiss();
                return;
            }
            case 1:
            {
                // Builds today's date as eight digits: a four-digit year, then month and day
                // padded to two digits. Calendar.MONTH counts from 0, hence the +1.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                Object[] args = new Object[3];
                int year = calendar.get(Calendar.YEAR);
                args[0] = Integer.valueOf(year);
                int month = calendar.get(Calendar.MONTH) + 1;
                args[1] = Integer.valueOf(month);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                args[2] = Integer.valueOf(day);
                String versionShowTimeValue = String.format(Locale.CHINA, "%04d%02d%02d", args);
                // The write is guarded by the manager's monitor, and commit() finishes writing
                // before the callback below runs.
                synchronized (manager)
                {
                    SharedPreferences configsp = manager.appContext.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor edit = configsp.edit();
                    edit.putString(manager.versionShowTimeKey, versionShowTimeValue);
                    edit.commit();
                }
                VersionCallback versionCallback = manager.callback;
                if (versionCallback != null)
                {
                    // Code 3 with an empty message; the cancel path also sends 3, but with a
                    // cancel reason.
                    versionCallback.versionCallback(3, "");
                }
                manager.updateDialog.dialog.dismiss();
                return;
            }
            default:
            {
                // The progress dialog is closed first, then the download is removed and the
                // observer and both receivers are dropped.
                manager.progressDialog.dialog.dismiss();
                try
                {
                    manager.downloadManager.remove(manager.downloadId);
                    manager.appContext.getContentResolver().unregisterContentObserver(manager.downloadObserver);
                    manager.appContext.unregisterReceiver(manager.completeReceiver);
                    manager.downloadId = -1L;
                    manager.appContext.unregisterReceiver(manager.networkReceiver);
                }
                catch (Exception e)
                {
                }
                VersionCallback versionCallback = manager.callback;
                if (versionCallback != null)
                {
                    // A forced update reports cancel_enforce instead of cancel.
                    if (manager.forceUpdate)
                    {
                        versionCallback.versionCallback(3, "cancel_enforce");
                    }
                    else
                    {
                        versionCallback.versionCallback(3, "cancel");
                    }
                }
                return;
            }
        }
    }
}
