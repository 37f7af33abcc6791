/*
 * Turns ScaleGestureDetector callbacks into zoom events for the TouchHandler's listener. Each step
 * passes the scale factor, the focus point and how far the focus moved since the previous step.
 * onScaleBegin seeds the last focus, so the first step measures movement from where the pinch
 * started.
 */
package gesture.zoom;

import android.view.ScaleGestureDetector;

public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    public final TouchHandler owner;
    public float lastFocusX;
    public float lastFocusY;

    public ScaleListener(TouchHandler touchHandler) {
        owner = touchHandler;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        // Returning false for a NaN or infinite factor tells the detector the step was not
        // consumed. A negative factor is dropped but still returns true.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        } else if (scaleFactor >= 0.0f) {
            // For example, a focus moving from (100,200) to (110,195) gives offsets 10 and -5.
            owner.listener.onScale(scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), scaleGestureDetector.getFocusX() - this.lastFocusX, scaleGestureDetector.getFocusY() - this.lastFocusY);
            this.lastFocusX = scaleGestureDetector.getFocusX();
            this.lastFocusY = scaleGestureDetector.getFocusY();
            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        this.lastFocusX = scaleGestureDetector.getFocusX();
        this.lastFocusY = scaleGestureDetector.getFocusY();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }
}
