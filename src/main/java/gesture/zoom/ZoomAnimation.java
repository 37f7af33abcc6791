/*
 * Animates a zoom from startScale to endScale around a fixed focus over the controller's
 * zoomDuration. Each frame computes the interpolated target scale, applies only its ratio to the
 * current scale through zoomHandler.onScale, and reposts itself until the interpolated fraction
 * reaches 1.
 */
package gesture.zoom;

public final class ZoomAnimation implements Runnable {
    public final long startTime;
    public final float startScale;
    public final float endScale;
    public final float targetX;
    public final float targetY;
    public final ZoomController owner;

    public ZoomAnimation(ZoomController controller, float startScale, float endScale, float targetX, float targetY) {
        owner = controller;
        this.targetX = targetX;
        this.targetY = targetY;
        this.startTime = System.currentTimeMillis();
        this.startScale = startScale;
        this.endScale = endScale;
    }

    @Override
    public void run() {
        // Elapsed fraction, clamped to 1. For example, 50 ms into a 200 ms duration gives 0.25
        // before the interpolator is applied.
        float t = 1f * (System.currentTimeMillis() - startTime);
        t = Math.min(1f, t / owner.zoomDuration);
        t = owner.interpolator.getInterpolation(t);
        float scale = android.support.v4.media.a_2.d(endScale, startScale, t, startScale);
        // Sent as a factor relative to the current scale. For example, a current scale of 1.5 and
        // a target of 2 give about 1.333.
        float deltaScale = scale / owner.getScale();
        // The focus stays fixed, so the focus-movement offsets are zero.
        owner.zoomHandler.onScale(deltaScale, targetX, targetY, 0.0f, 0.0f);


        // We haven't hit our target scale yet, so post ourselves again
        if (t < 1f) {
            owner.view.postOnAnimation(this);
        }
    }
}
