package com.beltenor.mechrevo.android.entity;

/**
 * 启动页广告显示的样式
 */
public enum ADState {
    /**
     * 横幅
     */
    BANNER,
    /**
     * 插屏
     */
    INTERSTITIAL,
    /**
     * 开屏
     */
    SPLASH,
    /**
     * 原生
     */
    NATIVE,
    /**
     * 视频
     */
    VIDEO
}
