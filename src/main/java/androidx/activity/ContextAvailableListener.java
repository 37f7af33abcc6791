/*
 * Context-ready callback bound to one ComponentActivity; when it fires, it ignores the given
 * context and passes the stored activity to ComponentActivity.b.
 */
package androidx.activity;

import android.content.Context;

import app.contextcallbacks.ContextReadyCallback;

public final class ContextAvailableListener implements ContextReadyCallback {
    public final ComponentActivity activity;

    public ContextAvailableListener(ComponentActivity componentActivity) {
        this.activity = componentActivity;
    }

    @Override
    public final void onContextReady(Context context) {
        ComponentActivity.b(this.activity);
    }
}
