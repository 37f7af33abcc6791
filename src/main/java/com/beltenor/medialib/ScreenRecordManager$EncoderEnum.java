package com.beltenor.medialib;

/**
 * Encoder kinds; ENCODER_DEFAULT is declared first, so its ordinal is 0.
 */
public enum ScreenRecordManager$EncoderEnum {
    /**
     * 默认
     */
    ENCODER_DEFAULT,
    /**
     * MP4
     */
    ENCODER_MP4
}
