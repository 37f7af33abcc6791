package com.beltenor.medialib;

/**
 * States passed to screen_state_change; this service sends ENCODE_MP4_SUCCESS and MP4_ERROR.
 */
public enum ScreenRecordManager$ScreenRecordCallback$StateEnum {
    /**
     * 状态
     */
    STATE_NEED_OVERLAYS,

    STATE_ERROR,

    STATE_MP4_ERROR,

    STATE_REFUSE,

    STATE_MP4_REFUSE,

    STATE_SUCCESS,

    STATE_ENCODE_SUCCESS,

    STATE_ENCODE_MP4_SUCCESS,

    STATE_ENCODE_ERROR,

    STATE_UNKNOW
}
