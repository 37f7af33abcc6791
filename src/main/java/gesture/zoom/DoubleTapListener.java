/*
 * Handles taps for the zoom controller. A single tap first notifies the click listener and the tap
 * callback, then returns true only when the tap lands inside the displayed content rectangle. A
 * double tap steps the zoom through three levels, animated around the tap point: below mid it goes
 * to mid, from mid up to below max it goes to max, and anything else returns to min.
 */
package gesture.zoom;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
    public final ZoomController owner;

    public DoubleTapListener(ZoomController controller) {
        owner = controller;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (owner.onClickListener != null) {
            owner.onClickListener.onClick(owner.view);
        }
        RectF displayRect = owner.getDisplayRect();
        final float x = e.getX(), y = e.getY();
        if (null != owner.tapCallback) {
            owner.tapCallback.onTap();
        }
        // A null display rectangle, or a tap outside it, gives false after the listeners have
        // already been called.
        if (null != displayRect) {
            if (!displayRect.contains(x, y)) {
                return false;
            }
            displayRect.width();
            displayRect.height();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        try {
            float scale = owner.getScale();
            float x = e.getX();
            float y = e.getY();

            // For example, with min 1, mid 1.75 and max 3: scale 1 becomes 1.75, scale 2 becomes
            // 3, and scale 3 goes back to 1.
            if (scale < owner.midScale) {
                owner.setScale(owner.midScale, x, y, true);
            } else if (scale >= owner.midScale && scale < owner.maxScale) {
                owner.setScale(owner.maxScale, x, y, true);
            } else {
                owner.setScale(owner.minScale, x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e2) {
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
