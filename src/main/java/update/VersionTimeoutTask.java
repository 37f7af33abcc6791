/*
 * Runs on the Timer thread, not the UI thread, and reports code 1 with the localized timeout text.
 * It holds the activity strongly until it runs.
 */
package update;

import android.app.Activity;

import java.util.TimerTask;

public final class VersionTimeoutTask extends TimerTask
{
    public final VersionCallback callback;
    public final Activity activity;

    public VersionTimeoutTask(VersionCallback callback, Activity activity)
    {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        VersionCallback callback = this.callback;
        if (callback != null)
        {
            callback.versionCallback(1, activity.getString(StringIds.check_version_timeout));
        }
    }
}
