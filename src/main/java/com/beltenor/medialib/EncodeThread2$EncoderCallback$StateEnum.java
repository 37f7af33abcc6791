/*
 * Three result states for an encoder callback: success and two separate failure values.
 */
package com.beltenor.medialib;

    public enum EncodeThread2$EncoderCallback$StateEnum {
        /**
         * 成功
         */
        STATE_SUCCESS,
        /**
         * 失败
         */
        STATE_ERROR,
        /**
         * 失败
         */
        STATE_FALSE

    }
