/*
 * Plays a fling by stepping an OverScroller and moving the controller's matrix by the change in
 * scroller position each frame. It reposts itself on the view's animation timer until the scroller
 * stops. lastX and lastY must hold the fling's start position before the first run, and
 * TouchHandler sets them.
 */
package gesture.zoom;

import android.content.Context;
import android.widget.OverScroller;

public final class FlingRunnable implements Runnable {
    public final OverScroller scroller;
    public int lastX;
    public int lastY;
    public final ZoomController owner;

    public FlingRunnable(ZoomController controller, Context context) {
        owner = controller;
        this.scroller = new OverScroller(context);
    }

    @Override
    public void run() {
        if (this.scroller.isFinished()) {
            return;
        }
        if (this.scroller.computeScrollOffset()) {
            final int newX = this.scroller.getCurrX();
            final int newY = this.scroller.getCurrY();
            // The scroller position grows as content moves left, so the delta is reversed. For
            // example, lastX 100 and newX 120 translate the matrix by -20.
            owner.matrix.postTranslate((float) (this.lastX - newX), (float) (this.lastY - newY));
            owner.applyMatrix();
            this.lastX = newX;
            this.lastY = newY;
            owner.view.postOnAnimation(this);

        }
    }
}
