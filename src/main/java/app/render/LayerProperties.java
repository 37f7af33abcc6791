/*
 * Mutable holder of layer transform values, starting at identity scale, zero rotation and
 * translation, camera distance 8 and a centered transform origin.
 */
package app.render;

import graphics.TransformOrigin;

public final class LayerProperties {
    public float translationX;
    public float translationY;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float cameraDistance = 8.0F;
    public long transformOrigin;

    public LayerProperties() {
        int centerId = TransformOrigin.CENTER_ID;
        transformOrigin = TransformOrigin.CENTER;
    }
}
