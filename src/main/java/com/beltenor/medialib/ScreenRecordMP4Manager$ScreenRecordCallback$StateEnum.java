/*
 * States a screen-recording callback reports, from needed permissions to recording and encoding
 * outcomes.
 */
package com.beltenor.medialib;

public enum ScreenRecordMP4Manager$ScreenRecordCallback$StateEnum {
    /** 需要权限状态 */
    STATE_NEED_OVERLAYS,
    /** 错误状态 */
    STATE_ERROR, STATE_REFUSE, STATE_SUCCESS, STATE_ENCODE_SUCCESS, STATE_ENCODE_ERROR, STATE_UNKNOW
}
