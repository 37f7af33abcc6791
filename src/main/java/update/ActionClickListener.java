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

import util.KotlinIntrinsics;

public final class ActionClickListener implements View.OnClickListener
{

    public final int action;
    public final UpdateManager manager;

    public ActionClickListener(UpdateManager manager2, int action2)
    {
        action = action2;
        manager = manager2;
    }

    @Override
    public final void onClick(View view)
    {
        switch(action)
        {
            case 0:
            {
            	UpdateManager manager1 = manager;
                VersionCallback versionCallback = manager1.callback;
                if (versionCallback != null)
                {
                    versionCallback.versionCallback(6, "");
                }
                Activity context = (Activity) manager1.activityRef.get();
                if (context != null)
                {
                    KotlinIntrinsics.log("downloadAPK downloadUrl=" + manager1.versionData.downloadUrl);
                    int apk_length = manager1.versionData.downloadUrl.lastIndexOf("/") + 1;
                    String appName = "";
                    Log.e("downloadAPK", "apk_length=" + apk_length + ",packageName=" + manager1.appContext.getPackageName());
                    if (apk_length > 1)
                    {
                        try
                        {
                            appName = manager1.versionData.downloadUrl.substring(apk_length);
                            Log.i("downloadAPK", "appName:" + appName);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    File mApkFile = new File(manager1.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), appName);
                    if (mApkFile.exists())
                    {
                        mApkFile.delete();
                        Log.i("downloadAPK", "del file------:" + mApkFile.getAbsolutePath());
                    }
                    Log.i("downloadAPK", "size=" + manager1.downloadProgress + ",down file------:" + mApkFile.getAbsolutePath());
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(manager1.versionData.downloadUrl));
                    request.setTitle(manager1.versionData.info);
                    request.setDescription(manager1.versionData.description);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationUri(Uri.fromFile(mApkFile));
                    request.setMimeType("application/vnd.android.package-archive");
                    manager1.downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                    manager1.downloadObserver = new DownloadObserver(manager1, new Handler());
                    Log.i("downloadAPK", "size=" + manager1.downloadProgress + ",down  file----222--:" + mApkFile.getAbsolutePath());
                    manager1.completeReceiver = new DownloadCompleteReceiver(manager1, appName, context);
                    manager1.progressDialog = new DownloadDialog(context);
                    Dialog dialog = manager1.progressDialog.dialog;
                    if (dialog != null)
                    {
                        dialog.setCancelable(false);
                    }
                    DownloadDialog downloadDialog = manager1.progressDialog;
                    String cancel = context.getString(StringIds.cancel);
                    ActionClickListener listener = new ActionClickListener(manager1, 2);
                    downloadDialog.percentText.setText("0%");
                    downloadDialog.progressBar.setProgress(0);
                    TextView downCancel = downloadDialog.cancelButton;
                    downCancel.setVisibility(View.VISIBLE);
                    downCancel.setText(cancel);
                    downCancel.setOnClickListener(listener);
                    manager1.networkReceiver = new NetworkChangeReceiver(manager1, request);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
                    intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    {
                        manager1.appContext.registerReceiver(manager1.networkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                        manager1.appContext.registerReceiver(manager1.completeReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), Context.RECEIVER_EXPORTED);
                        Log.e("downloadAPK", "registerReceiver mDownloadReceiver");
                    }
                    else
                    {
                        manager1.appContext.registerReceiver(manager1.networkReceiver, intentFilter);
                        manager1.appContext.registerReceiver(manager1.completeReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
                    }
                    manager1.appContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, manager1.downloadObserver);
                    manager1.downloadId = manager1.downloadManager.enqueue(request);
                }
                manager1.updateDialog.dialog.dismiss();
                return;
            }
            case 1:
            {
            	UpdateManager manager1 = manager;
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                Object[] args = new Object[3];
                int year = calendar.get(Calendar.YEAR);
                args[0] = Integer.valueOf(year);
                int month = calendar.get(Calendar.MONTH) + 1;
                args[1] = Integer.valueOf(month);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                args[2] = Integer.valueOf(day);
                String versionShowTimeValue = String.format(Locale.CHINA, "%04d%02d%02d", args);
                synchronized (manager1)
                {
                    SharedPreferences configsp = manager1.appContext.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor edit = configsp.edit();
                    edit.putString(manager1.versionShowTimeKey, versionShowTimeValue);
                    edit.commit();
                }
                VersionCallback versionCallback = manager1.callback;
                if (versionCallback != null)
                {
                    versionCallback.versionCallback(3, "");
                }
                manager1.updateDialog.dialog.dismiss();
                return;
            }
            default:
            {
            	UpdateManager manager1 = manager;
                manager1.progressDialog.dialog.dismiss();
                try
                {
                    manager1.downloadManager.remove(manager1.downloadId);
                    manager1.appContext.getContentResolver().unregisterContentObserver(manager1.downloadObserver);
                    manager1.appContext.unregisterReceiver(manager1.completeReceiver);
                    manager1.downloadId = -1L;
                    manager1.appContext.unregisterReceiver(manager1.networkReceiver);
                }
                catch (Exception e)
                {
                }
                VersionCallback versionCallback = manager1.callback;
                if (versionCallback != null)
                {
                    if (manager1.forceUpdate)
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
