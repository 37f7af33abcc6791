/*
 * Acts on an update-check result on the main thread. Kind 0 parses the JSON reply and reports or
 * offers an update, and any other kind reports a check error. Both paths first cancel and clear
 * the manager's timer. Outcomes reach the manager's VersionCallback as a code and a message: 0 for
 * up to date, 5 for a newer version found, 2 for an error.
 */
package net.solvefen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import update.StringIds;
import update.UpdateManager;
import update.VersionCallback;

import com.beltenor.igrsota.entity.VersionData;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONObject;

import task.UpdateCheckTask;

import util.UpdateLog;

/**
 * Runnable posted to the main thread to process an update-check result.
 */
public final class UpdateTask implements Runnable {
    /** {@code 0} runs the success path; any other value the error path. */
    public final int kind;

    public final UpdateCheckTask listener;
    public final String message;

    public UpdateTask(final UpdateCheckTask listener, final String message, final int kind) {
        this.kind = kind;
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        // UpdateCallback posts kind 0 with the response body and kind 1 with an error message.
        switch (this.kind) {
            case 0: {
                final UpdateCheckTask listener = this.listener;
                final String content = this.message;
                final Timer timer = listener.manager.timer;
                if (timer != null) {
                    timer.cancel();
                    listener.manager.timer = null;
                }
                // Any toast held by ToastHolder is cancelled before the result is handled.
                Toast toast = ToastHolder.get().toast;
                if (toast != null) {
                    toast.cancel();
                }
                try {
                    Log.i("HttpUtils", "onSuccess data:" + content);
                    // A malformed body, or any missing key read below, throws into the catch,
                    // which reports code 2.
                    final JSONObject response = new JSONObject(content);
                    // A reply whose code is not 200 ends here without any callback.
                    if (response.getInt("code") != 200) {
                        return;
                    }
                    // The data value is read as a string and parsed a second time as its own JSON
                    // object.
                    final String dataJson = response.getString("data");
                    Log.i("HttpUtils", "------>" + dataJson);
                    final JSONObject data = new JSONObject(dataJson);
                    // A fresh VersionData replaces the previous one on every successful reply,
                    // even when no update is offered.
                    listener.manager.versionData = new VersionData();
                    final int updatesAvailable = data.getInt("updatesAvailable");
                    Log.i("HttpUtils", "updatesAvailable=" + updatesAvailable);
                    // With zero updates and no callback set, control falls through and nothing is
                    // reported.
                    if (updatesAvailable == 0) {
                        final VersionCallback versionCallback = listener.manager.callback;
                        if (versionCallback != null) {
                            UpdateLog.logInfo("当前版本已是最新");
                            listener.manager.callback.versionCallback(0, UpdateManager.appContext.getString(StringIds.newest_version));
                            return;
                        }
                    } else {
                        listener.manager.versionData.info = data.getString("appName");
                        listener.manager.versionData.versionCode = data.getInt("appVersionCode");
                        listener.manager.versionData.versionName = data.getString("appVersionName");
                        listener.manager.versionData.description = data.getString("updateContents");
                        listener.manager.versionData.downloadUrl = data.getString("downloadUrl");
                        // isForce equal to 1 marks the update as forced, which skips the
                        // once-a-day check below.
                        listener.manager.forceUpdate = (data.getInt("isForce") == 1);
                        final int currentVersionCode = listener.currentVersionCode;
                        final UpdateManager checked = listener.manager;
                        // Only version codes are compared. Current 12 against server 13 takes this
                        // branch, while 13 against 13 reports code 0 at the end.
                        if (currentVersionCode < checked.versionData.versionCode) {
                            try {
                                // A missing or non-numeric appSize is swallowed here, so the
                                // update is still reported and offered.
                                final String appSize = data.getString("appSize");
                                Log.i("HttpUtils", "------>size=" + appSize);
                                if (!TextUtils.isEmpty(appSize) && !appSize.equals("")) {
                                    listener.manager.downloadProgress = Integer.parseInt(appSize);
                                }
                                Log.i("HttpUtils", "------333>size=" + appSize);
                            }
                            catch (Exception ignored) {}
                            if (listener.manager.callback != null) {
                                listener.manager.callback.versionCallback(5, "");
                            }
                            // Without a download URL no dialog is shown, but the method still
                            // returns after the code 5 callback.
                            if (!TextUtils.isEmpty(listener.manager.versionData.downloadUrl)) {
                                final UpdateManager manager = listener.manager;
                                if (!manager.forceUpdate) {
                                    final String versionTime;
                                    synchronized (manager) {
                                        // The stored show date is upper-cased before it is
                                        // compared with today's string.
                                        versionTime = UpdateManager.appContext.getSharedPreferences("config", Context.MODE_MULTI_PROCESS).getString(manager.versionShowTimeKey, "").toUpperCase();
                                    }
                                    final Calendar calendar = Calendar.getInstance(Locale.CHINA);
                                    // Builds today as eight digits, year then month then day.
                                    // MONTH gets +1 because Calendar counts months from 0.
                                    final String today = String.format(Locale.CHINA, "%04d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                                    Log.e("HttpUtils", "current=" + today + ",  versionTime=" + versionTime);
                                    // A non-forced update is suppressed only when a date is
                                    // stored, it matches today and isSilent is set.
                                    if (!TextUtils.isEmpty(versionTime) && today.equals(versionTime) && listener.manager.isSilent) {
                                        return;
                                    }
                                }
                                // Reached for a forced update, or when the same-day silent check
                                // does not match.
                                UpdateManager.showUpdateDialog(listener.manager);
                            }
                            return;
                        }
                        if (checked.callback != null) {
                            checked.callback.versionCallback(0, "");
                            return;
                        }
                    }
                }
                catch (Exception e) {
                    UpdateLog.logError("e:" + e);
                    e.printStackTrace();
                    final VersionCallback versionCallback = listener.manager.callback;
                    if (versionCallback != null) {
                        // Parse and field errors use new_version_info_error; request errors use
                        // check_version_error below.
                        versionCallback.versionCallback(2, UpdateManager.appContext.getString(StringIds.new_version_info_error));
                    }
                }
                return;
            }
            // Error path for kind 1 and any other non-zero kind: it clears the timer and reports
            // code 2.
            default: {
                final UpdateCheckTask listener2 = this.listener;
                UpdateLog.logError("onError:" + this.message);
                final Timer timer2 = listener2.manager.timer;
                if (timer2 != null) {
                    timer2.cancel();
                    listener2.manager.timer = null;
                }
                final VersionCallback versionCallback2 = listener2.manager.callback;
                if (versionCallback2 != null) {
                    versionCallback2.versionCallback(2, UpdateManager.appContext.getString(StringIds.check_version_error));
                }
            }
        }
    }
}
