/*
 * Serves as the ScreenRecordCallback for the decode test service. Each video frame goes into the
 * service's frameQueue, which TextureSurfaceListener hands to the H264Decoder. State and rotation
 * changes are only logged, and audio, brightness, screen and visibility events are ignored.
 */
package app.screen;

import com.beltenor.common.L;
import com.beltenor.medialib.ScreenRecordManager$ScreenRecordCallback$StateEnum;
import com.beltenor.medialib.TestDecoderService;

/**
 * 解码测试服务的录屏回调
 */
public final class TestDecoderCallback implements ScreenRecordCallback {
    public final TestDecoderService service;
    public TestDecoderCallback(TestDecoderService service) {
        this.service = service;
    }

    @Override
    public void screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum stateEnum) {
        // Logs the ordinal of the state, not its name.
        L.i("ScreenRecordService ScreenRecordCallback screen_state_change->state:" + stateEnum.ordinal());
    }

    @Override
    public void video_change(byte[] data) {
        // If put fails, the frame is dropped and logged; an interrupted wait keeps the interrupt status.
        try {
            service.frameQueue.put(data);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            L.i("ScreenRecordService ScreenRecordCallback video_change interrupted, frame dropped");
        } catch (Exception e) {
            L.i("ScreenRecordService ScreenRecordCallback video_change put failed, frame dropped: " + e);
        }
    }

    @Override
    public void audio_change(byte[] data) {

    }

    @Override
    public void brightness_change(int value) {

    }

    @Override
    public void screen_change(int type) {

    }

    @Override
    public void appIsVisible(boolean isVisible) {

    }

    @Override
    public void rotation_change(boolean isRotate, int rotation, int width, int height) {
        L.i("ScreenRecordService ScreenRecordCallback rotation_change->rotation:" + rotation);
    }
}
