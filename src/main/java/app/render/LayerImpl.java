/*
 * Contract for a drawing layer that holds transform, clipping, shadow and alpha properties, draws
 * into a Canvas, and maps points and rectangles between its own space and its parent's. Positions,
 * sizes and offsets are passed as packed long values.
 */
package app.render;

import androidx.compose.ui.unit.LayoutDirection;

import functions.UnaryFunction;
import geometry.MutableRect;
import graphics.Canvas;
import graphics.Shape;
import state.LayerBlock;
import unit.Density;

public interface LayerImpl {
    void drawInto(Canvas canvas);

    /**
     * When inverse is true the mapping runs in the opposite direction; mapBounds takes the same
     * flag.
     */
    long mapOffset(long point, boolean inverse);

    void resize(long size);

    void updateLayerProperties(float scaleX, float scaleY, float alpha, float translationX, float translationY,
            float shadowElevation, float rotationX, float rotationY, float rotationZ, float cameraDistance,
            long transformOrigin, Shape shape, boolean clip, long ambientShadowColor, long spotShadowColor,
            LayoutDirection layoutDirection, Density density);

    void destroy();

    void drawLayer(LayerBlock block, UnaryFunction callback);

    void mapBounds(MutableRect rect, boolean inverse);

    void move(long position);

    void updateDisplayList();

    boolean isInLayer(long position);

    void invalidate();
}
