package net.solvefen;

import android.widget.Toast;

/**
 * Holds the toast of the update check, so that a reply can dismiss it.
 */
public final class ToastHolder {
    private static final ToastHolder instance = new ToastHolder();

    public Toast toast;

    public static ToastHolder getInstance() {
        return instance;
    }

    public static ToastHolder get() {
        return instance;
    }
}
