/*
 * Ties the decode test service's preview TextureView to an H264Decoder. When the texture becomes
 * available, a decoder is built that reads frames from the service's frameQueue, renders into a
 * Surface over the texture and reports through the service's surfaceCallback. When the texture is
 * destroyed, that decoder is stopped and released.
 */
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
    private H264Decoder decoder;

    public TextureSurfaceListener(TestDecoderService service) {
        this.service = service;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        final TestDecoderService service = this.service;
        // Any failure building or starting the decoder is only logged, and no exception reaches
        // TextureView.
        try {
            L.i(hashCode() + " ScreenRecordService->init->Queue.size:" + service.frameQueue.size());

            // create the h264 decoder
            decoder = new H264Decoder(service.frameQueue, new Surface(surface), service.surfaceCallback);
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
     * Stops this texture's decoder and releases its codec and Surface, so the next available
     * texture starts the only decoder. Returning true lets TextureView release the SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (decoder != null) {
            decoder.isRunning = false;
            decoder.callback = null;
            if (decoder.mediaCodec != null) {
                try {
                    decoder.mediaCodec.stop();
                    decoder.mediaCodec.release();
                } catch (Exception e) {
                    L.e("DecodecThread", "H264Decoder->mMediaCodec->destroy e:" + e);
                }
                // Cleared even when stop or release throws, so the decoder keeps no codec
                // reference afterwards.
                decoder.mediaCodec = null;
            }
            decoder.surface.release();
            decoder = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
