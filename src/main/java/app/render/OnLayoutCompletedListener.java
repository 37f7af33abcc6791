/*
 * Single-method callback that an owner accepts through registerOnLayoutCompletedListener.
 */
package app.render;

public interface OnLayoutCompletedListener {
    void onLayoutCompleted();
}
