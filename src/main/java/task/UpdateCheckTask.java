package task;

import update.UpdateManager;

/**
 * Carries the UpdateManager and the installed version code to the update check's reply
 * (net.solvefen.UpdateCallback / UpdateTask).
 */
public final class UpdateCheckTask {
    public final UpdateManager manager;
    public final int currentVersionCode;

    public UpdateCheckTask(final UpdateManager manager, final int currentVersionCode) {
        this.manager = manager;
        this.currentVersionCode = currentVersionCode;
    }
}
