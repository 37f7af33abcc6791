/*
 * Turns raw touch events into drags and flings for a ZoomController, following a single active
 * pointer. Once a move passes the touch slop, it translates the controller's matrix directly
 * unless a pinch is in progress, and decides whether the parent view may take over the gesture. On
 * finger lift with enough velocity, it starts a FlingRunnable bounded by the content's display
 * rectangle. Pinch steps reach the listener through ScaleListener. listener.target must be the
 * ZoomController, or the casts throw.
 */
package gesture.zoom;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import callback.ZoomGestureHandler;

public final class TouchHandler {
    public final ScaleGestureDetector scaleDetector;
    public final float minFlingVelocity;
    public final ZoomGestureHandler listener;
    public float lastX;
    public float lastY;
    public boolean isDragging;
    /**
     * -1 means no pointer is tracked.
     */
    public int activePointerId = -1;
    /**
     * Index of the active pointer in the latest event, recomputed at the end of each onTouchEvent.
     * When it is invalid, getX throws and the try blocks fall back to the first pointer.
     */
    public int activePointerIndex = 0;
    /**
     * Obtained on each down, then recycled and set to null on up or cancel.
     */
    public VelocityTracker velocityTracker;
    public final float touchSlop;

    public TouchHandler(Context context, ZoomGestureHandler zoomListener) {
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        this.minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        this.touchSlop = viewConfig.getScaledTouchSlop();
        this.listener = zoomListener;
        ScaleListener scaleListener = new ScaleListener(this);
        this.scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    /**
     * Expects each gesture's events in order, starting with ACTION_DOWN; the null checks on the
     * tracker cover moves or lifts that arrive without one.
     */
    public final void onTouchEvent(MotionEvent event) {

        int action = event.getAction();


        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }

                // activePointerIndex still holds the value from the previous event here, and the
                // catch falls back to the first pointer if that value is out of range.
                try {
                    lastX = event.getX(activePointerIndex);
                } catch (Exception e) {
                    lastX = event.getX();
                }
                try {
                    lastY = event.getY(activePointerIndex);
                } catch (Exception e) {
                    lastY = event.getY();
                }
                // Each new gesture must cross the touch slop again before it counts as a drag.
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float x, y;
                try {
                    x = event.getX(activePointerIndex);
                } catch (Exception e) {
                    x = event.getX();
                }
                try {
                    y = event.getY(activePointerIndex);
                } catch (Exception e) {
                    y = event.getY();
                }

                // lastX and lastY only advance while dragging, so the slop is measured from the
                // down point. For example, with a slop of 8, a move of (5,6) gives about 7.8 and
                // is not a drag, while (6,6) gives about 8.49 and starts one.
                float dx = x - lastX, dy = y - lastY;
                if (!isDragging) {
                    // Once set, dragging stays true until the next down.
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                if (isDragging) {
                    ZoomController controller = (ZoomController) listener.target;
                    // While a pinch is in progress the drag translation is skipped, but lastX and
                    // lastY still advance, so the drag does not jump afterwards.
                    if (!controller.touchHandler.scaleDetector.isInProgress()) {
                        controller.matrix.postTranslate(dx, dy);
                        controller.applyMatrix();
                        ViewParent parent = controller.view.getParent();
                        if (controller.allowParentInterceptOnEdge
                                && !controller.touchHandler.scaleDetector.isInProgress()
                                && !controller.blockParentIntercept) {
                            // Traced from the checks below: an edge value of 2 always lets the
                            // parent intercept, 0 does so when the finger moves by +1 or more, and
                            // 1 when it moves by -1 or less. For example, horizontalEdge 0 with dx
                            // 3 lets the parent take over, while dx -3 does not.
                            int horizontalEdge = controller.horizontalScrollEdge;
                            int verticalEdge = controller.verticalScrollEdge;
                            // Let the parent take over when dragging past a reached edge
                            boolean atEdge = horizontalEdge == 2
                                    || (horizontalEdge == 0 && dx >= 1.0F)
                                    || (horizontalEdge == 1 && dx <= -1.0F)
                                    || (verticalEdge == 0 && dy >= 1.0F)
                                    || (verticalEdge == 1 && dy <= -1.0F);
                            // When no edge condition holds, no request is made, so the parent's
                            // previous intercept state stays.
                            if (atEdge && parent != null) {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        } else if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel starts no fling; it only clears the pointer and the tracker.
                activePointerId = -1;
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                if (isDragging) {
                    if (null != velocityTracker) {
                        try {
                            // The lift position is recorded and the lift event is added to the
                            // tracker, so the final movement counts toward velocity.
                            lastX = event.getX(activePointerIndex);
                        } catch (Exception e) {
                            lastX = event.getX();
                        }
                        try {
                            lastY = event.getY(activePointerIndex);
                        } catch (Exception e) {
                            lastY = event.getY();
                        }

                        velocityTracker.addMovement(event);
                        // 1000 gives pixels per second, the same unit as minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                        // If the velocity is greater than minVelocity, perform a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            ZoomController controller = (ZoomController) listener.target;
                            FlingRunnable flingRunnable = new FlingRunnable(controller, controller.view.getContext());
                            controller.flingRunnable = flingRunnable;
                            View view = controller.view;
                            int viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                            int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
                            // Negated because the scroller tracks the content offset, which moves
                            // opposite to the finger; FlingRunnable reverses the deltas back.
                            int velocityX = (int) -vX;
                            int velocityY = (int) -vY;
                            RectF rect = controller.getDisplayRect();
                            if (rect != null) {
                                // For example, with a content left of -150, a width of 1000 and a
                                // view width of 600: startX is 150 and the range is 0 to 400. When
                                // the content is no wider than the view, min, max and start are
                                // equal, so there is no horizontal travel.
                                int startX = Math.round(-rect.left);
                                int minX;
                                int maxX;
                                if (viewWidth < rect.width()) {
                                    minX = 0;
                                    maxX = Math.round(rect.width() - viewWidth);
                                } else {
                                    minX = maxX = startX;
                                }
                                int startY = Math.round(-rect.top);
                                int minY;
                                int maxY;
                                if (viewHeight < rect.height()) {
                                    minY = 0;
                                    maxY = Math.round(rect.height() - viewHeight);
                                } else {
                                    minY = maxY = startY;
                                }
                                flingRunnable.lastX = startX;
                                flingRunnable.lastY = startY;
                                // If the start already equals the maximum on both axes, no fling
                                // starts; the runnable is still posted and returns at once,
                                // because a new scroller is already finished.
                                if (startX != maxX || startY != maxY) {
                                    flingRunnable.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
                                }
                            }
                            view.post(controller.flingRunnable);
                        }
                    }
                }
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The lifted pointer's index is packed into the action bits.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {

                    // Another pointer takes over: index 1 if index 0 lifted, otherwise index 0.
                    // Its position becomes the reference, so the next move does not jump.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);

                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
        }

        // When no pointer is active, pointer id 0 is looked up instead. If the id is absent,
        // findPointerIndex gives -1, and later reads fall back to the first pointer.
        activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
    }
}
