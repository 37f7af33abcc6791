/*
 * Declares the events a screen recording client receives: state changes, encoded video and audio
 * data, brightness, screen and app visibility changes, and rotation updates.
 */
package app.screen;

import com.beltenor.medialib.ScreenRecordManager$ScreenRecordCallback$StateEnum;

/**
 * 录屏信息回调接口
 */
public interface ScreenRecordCallback {
    void screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum stateEnum);

    void video_change(byte[] data);

    void audio_change(byte[] data);

    void brightness_change(int brightness);

    void screen_change(int screen);

    void appIsVisible(boolean isVisible);

    /**
     * ScreenRecordManager.onRotationChanged passes the short side as width and the long side as
     * height.
     */
    void rotation_change(boolean isRotate, int roation, int width, int height);
}
