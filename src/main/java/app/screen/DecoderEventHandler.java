/*
 * Reacts to decoder events for the decode test service. A decoded size change shrinks the
 * service's layout to half the stream width, keeping the aspect ratio, and then signals the
 * service's handler; the other callbacks do nothing or only log.
 */
package app.screen;

import android.media.MediaFormat;

import com.beltenor.common.L;
import com.beltenor.medialib.TestDecoderService;

/**
 * 解码器事件处理
 */
public final class DecoderEventHandler extends DecoderCallback {
    public final TestDecoderService service;

    public DecoderEventHandler(TestDecoderService service) {
        this.service = service;
    }

    @Override
    public void decoderCallback(int width, float height, int num) {
    }

    @Override
    public void decoderCallback(int num) {
        L.i("ScreenRecordService  decoderCallback->result:" + num);
    }

    public int sizeChangeCount = 0;

    @Override
    public void decoderSizeChage(int width, int height, MediaFormat format) {
        sizeChangeCount++;
        L.i("ScreenRecordService  decoderSizeChage->" + width + "x" + height + " endoceCount:" + sizeChangeCount);
        final TestDecoderService service = this.service;

        // Halves the width and scales the height by the same factor. For 1080x2400, tempwidth is
        // 540 and tempheight is 540*2400/1080 = 1200. Integer division truncates an odd width.
        int tempwidth = width / 2;
        float rate = (float) tempwidth * 1.0f * height / (float) width;
        int tempheight = (int) rate;
        service.layoutParams.width = tempwidth;
        service.layoutParams.height = tempheight;

        service.handler.sendEmptyMessage(0);
    }
}
