package app.screen;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.beltenor.common.L;
import com.beltenor.medialib.TestDecoderService;

/**
 * 解码预览画面回调
 */
public final class TextureSurfaceListener implements TextureView.SurfaceTextureListener {
    public final TestDecoderService service;

    public TextureSurfaceListener(TestDecoderService service) {
        this.service = service;
    }

    /**
     * Each time a texture becomes available, a new decoder is created that reads
     * service.frameQueue and renders into a Surface wrapping the texture. Failures are only
     * logged.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        final TestDecoderService service = this.service;
        try {
            L.i(hashCode() + " ScreenRecordService->init->Queue.size:" + service.frameQueue.size());

            // create the h264 decoder
            H264Decoder decoder = new H264Decoder(service.frameQueue, new Surface(surface), service.surfaceCallback);
            decoder.startDecoder();
        } catch (Exception e) {
            L.e("ScreenRecordService  AAAAAAAA-----onStartCommand surfaceCreated e:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
