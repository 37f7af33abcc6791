/*
 * Forwards long presses to the controller's long-click listener, passing the controller's view.
 * Flings are reported as not handled here; TouchHandler runs its own fling on finger lift.
 */
package gesture.zoom;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ZoomController owner;

    public GestureListener(ZoomController controller) {
        owner = controller;
    }

    @Override
    public boolean onFling(
            MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (owner.onLongClickListener != null) {
            owner.onLongClickListener.onLongClick(owner.view);
        }
    }
}
