/*
 * Holds the state of one update check and download, and starts the check. The constructor posts
 * the given body as JSON with an Authorization header and passes an UpdateCheckTask to the
 * response callback. It also schedules a timeout task. showUpdateDialog builds the version dialog,
 * whose buttons drive ActionClickListener. That listener fills in the download fields that the
 * receivers and observer read later.
 */
package update;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;


import com.beltenor.igrsota.entity.CheckParams;
import com.beltenor.igrsota.entity.VersionData;

import java.lang.ref.WeakReference;
import java.util.Timer;

import auth.AuthUtils;

import net.solvefen.HttpClient;
import net.solvefen.HttpHolder;
import net.solvefen.ToastHolder;
import net.solvefen.UpdateCallback;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.render.UpdateDialog;

import util.UpdateLog;

import task.UpdateCheckTask;

public final class UpdateManager
{

    /**
     * Starts false; it decides whether the dialog offers a cancel button and which cancel reason
     * is reported.
     */
    public boolean forceUpdate;
    public final CheckParams checkParams;
    public boolean cancelable;
    public final boolean isSilent;
    /**
     * Weak, so the manager does not keep the activity alive; each reader checks get() for null.
     */
    public final WeakReference activityRef;
    public VersionData versionData;
    public final VersionCallback callback;
    public UpdateDialog updateDialog;
    public DownloadDialog progressDialog;
    public DownloadManager downloadManager;
    /**
     * Id of the enqueued download. The cancel path resets it to -1, and the receivers compare
     * against it or remove it.
     */
    public long downloadId;
    public int downloadProgress;
    public DownloadObserver downloadObserver;
    public DownloadCompleteReceiver completeReceiver;
    public NetworkChangeReceiver networkReceiver;
    public final String versionShowTimeKey = "save_versionShowTime";
    /**
     * Static, so every instance shares it and the last constructed manager's application wins.
     */
    public static Application appContext;
    public Timer timer;

    public UpdateManager(Activity activity, String body, CheckParams checkParams, boolean isSilent, boolean cancelable, VersionCallback callback)
    {
        forceUpdate = false;
        // Overwritten below by the constructor argument.
        this.cancelable = false;
        timer = new Timer();
        appContext = activity.getApplication();
        ToastHolder holder = ToastHolder.getInstance();
        Application application = activity.getApplication();
        holder.toast = new Toast(application);
        activityRef = new WeakReference(activity);
        this.cancelable = cancelable;
        this.callback = callback;
        this.checkParams = checkParams;
        this.isSilent = isSilent;
        MediaType mediaType = HttpClient.jsonMediaType;
        HttpClient instance = HttpHolder.shared;
        UpdateCheckTask checkTask = new UpdateCheckTask(this, checkParams.versionCode);

        String token = "";
        try
        {
            // If getting the token throws, the header is sent with an empty value.
            token = AuthUtils.getAuthorization(appContext);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            UpdateLog.log("post->e:" + e);
        }

        RequestBody requestBody = RequestBody.create(HttpClient.jsonMediaType, body);
        // The base address comes from the update.base system property when it is set, with a
        // built-in default, and /ota/appUpdate is appended.
        String url = System.getProperty("update.base", "https://update-server.example/active") + "/ota/appUpdate";
        Log.e("HttpUtils", "url=" + url);
        Log.e("HttpUtils", "RequestBody=" + body);
        Request request = new Request.Builder().url(url).addHeader("Authorization", token).post(requestBody).build();
        // The call runs asynchronously, and the timeout below is scheduled independently of it.
        instance.client.newCall(request).enqueue(new UpdateCallback(instance, checkTask));
        // Report a timeout if no answer arrives within ten seconds
        timer.schedule(new VersionTimeoutTask(callback, activity), 10000L);
    }

    /**
     * Dismisses any earlier dialog and builds a new one labelled versionName.versionCode, with the
     * update button wired to action 0. setCancelable(false) applies regardless of
     * manager.cancelable, which only goes to the UpdateDialog constructor. The action-1 cancel
     * button is added only for an optional update.
     */
    public static void showUpdateDialog(UpdateManager manager)
    {
        CheckParams checkParams = manager.checkParams;
        try
        {
            Context context = (Context) manager.activityRef.get();
            if (context != null)
            {
                UpdateDialog oldDialog = manager.updateDialog;
                if (oldDialog != null)
                {
                    oldDialog.dialog.dismiss();
                }
                manager.updateDialog = new UpdateDialog(context, checkParams.versionName + "." + checkParams.versionCode, manager.versionData, manager.cancelable);
                if (manager.updateDialog.dialog != null)
                {
                    manager.updateDialog.dialog.setCancelable(false);
                }
                UpdateDialog newDialog = manager.updateDialog;
                String update = context.getString(StringIds.update);
                ActionClickListener clickListener = new ActionClickListener(manager, 0);
                ((TextView) newDialog.updateButton).setVisibility(View.VISIBLE);
                ((TextView) newDialog.updateButton).setText(update);
                ((TextView) newDialog.updateButton).setOnClickListener(clickListener);
                if (!manager.forceUpdate)
                {
                    String cancel = context.getString(StringIds.cancel);
                    ActionClickListener clickListener2 = new ActionClickListener(manager, 1);
                    newDialog.setCancelButton(cancel, clickListener2);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends here, not only a lost context, and is only logged.
            UpdateLog.log("context-----leaked--------is null ");
        }

    }

}
