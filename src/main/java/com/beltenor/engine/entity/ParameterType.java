/*
 * Lists the named parameters of the casting protocol, as the per-constant comments describe them:
 * I-frame requests, codec choices, audio and video play status, control handover and its result,
 * Bluetooth pairing checks, and screen brightness, rotation, state and visibility.
 */
package com.beltenor.engine.entity;

/**
 * The constants are lowercase, so name() and valueOf() use these exact spellings, and valueOf
 * throws IllegalArgumentException for any other string; moving a constant changes its ordinal.
 */
public enum ParameterType {
    /**
     * 请求生成一个 I 帧
     */
    oecast_idr_request,
    /**
     * 视频编码方式
     */
    oecast_video_codecs,
    /**
     * 音频编码方式
     */
    oecast_audio_codecs,
    /**
     * 视频投放方开始或停止
     */
    oecast_video_play_status,
    /**
     * 音频投放方开始或停止
     */
    oecast_audio_play_status,
    /**
     * 视频控制权
     */
    oecast_control_status,
    /**
     * 控制模式切换
     */
    oecast_control_mode,
    /**
     * 接受数据后回复
     */
    oecast_cast_data_received,
    /**
     * 允许控制端申请控制（接受方提供的能力）
     */
    oecast_enable_control,
    /**
     * 不允许控制端申请控制（接受方提供的能力）
     */
    oecast_disable_control,
    /**
     * 请求控制
     */
    oecast_request_enable_control,
    /**
     * 收回控制
     */
    oecast_request_disable_control,
    /**
     * 反馈控制请求授权结果
     */
    oecast_allow_control_result,
    /**
     * 检查蓝牙配对状态
     */
    oecast_check_bt_pair_state,
    /**
     * 获取已配对蓝牙设备列表
     */
    oecast_bt_paired_devices,
    /**
     * 调节亮度
     */
    oecast_brightness,
    /**
     * 屏幕旋转
     */
    oecast_rotation,
    /**
     * 屏幕状态
     */
    oecast_screen_state,
    /**
     * 屏幕是否可见
     */
    oecast_screen_visible;
}
