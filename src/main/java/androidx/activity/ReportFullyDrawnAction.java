/*
 * No-argument function bound to one ComponentActivity. Invoking it calls reportFullyDrawn on that
 * activity and always returns null.
 */
package androidx.activity;

import app.functions.NoArgFunction;

public final class ReportFullyDrawnAction implements NoArgFunction {
    public final ComponentActivity activity;

    public ReportFullyDrawnAction(ComponentActivity componentActivity) {
        this.activity = componentActivity;
    }

    @Override
    public final Object invoke() {
        int i = ComponentActivity.a;
        ComponentActivity componentActivity = this.activity;
        componentActivity.reportFullyDrawn();
        return null;
    }
}
