package app.render.listener;

import android.graphics.Canvas;

/**
 * 用于页面叠加层的绘制处理。
 */
public interface PageLayerListener {
    /**
     * 生成某图层，用于绘制在画布之上。
     *
     * @param canvas  画布
     * @param pageW   当前页面的宽
     * @param pageH   当前页面的高
     * @param layerId 图层ID
     */
    void onLayerDrawn(Canvas canvas, float pageW, float pageH, int layerId);
}
