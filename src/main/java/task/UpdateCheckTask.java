package task;

/**
 * Carries the UpdateManager and the installed version code to the update check's reply
 * (net.solvefen.UpdateCallback / UpdateTask).
 */
public final class UpdateCheckTask {
    public final Object manager;
    public final int currentVersionCode;

    public UpdateCheckTask(final Object manager, final int currentVersionCode) {
        this.manager = manager;
        this.currentVersionCode = currentVersionCode;
    }
}
