package com.beltenor.mechrevo.android.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import java.util.WeakHashMap
import com.beltenor.common.PreferenceUtils
import com.beltenor.engine.entity.Device
import com.beltenor.mechrevo.android.R

/**
 * 主题管理：0 浅色，1 深色，3 跟随系统；跟随电脑时使用电脑下发的主题（0 跟随系统，1 深色，2 浅色）
 */
object ThemeManager {
    /** 用户选择的主题 */
    val saveTheme: Int
        get() = PreferenceUtils.getInt("save_theme", 3)

    /** 主题是否跟随电脑 */
    var linkageModelPc: Boolean
        get() = PreferenceUtils.getBoolean("linkage_model_pc", false)
        set(value) = PreferenceUtils.applyBoolean("linkage_model_pc", value)

    private var device: Device? = null
    /** 电脑下发的主题；-1 是没有电脑会发的值，每次连接都不与之前的电脑相比 */
    private var pcTheme = -1
    private var changeTheme = false
    private val appliedMode = WeakHashMap<Activity, Int>()

    fun saveTheme(theme: Int) {
        PreferenceUtils.applyInt("save_theme", theme)
    }

    fun setDevice(device: Device?) {
        this.device = device
        if (device == null) pcTheme = -1
    }

    fun setTheme(theme: Int) {
        pcTheme = theme
    }

    /** 跟随电脑且已连接电脑 */
    private val followsPc: Boolean
        get() = linkageModelPc && device != null

    fun getCurrentTheme(): Int = if (followsPc) pcTheme else saveTheme

    /** 0 浅色，1 深色 */
    fun getCurrentMode(context: Context): Int = when {
        followsPc -> when (pcTheme) { 1 -> 1; 2 -> 0; else -> systemMode(context) }
        else -> when (saveTheme) { 0 -> 0; 1 -> 1; else -> systemMode(context) }
    }

    /** 系统的深浅模式看应用的配置：界面自己的配置已换成所选模式 */
    private fun systemMode(context: Context): Int =
        if (context.applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            == Configuration.UI_MODE_NIGHT_YES) 1 else 0

    /** 界面的资源（颜色等）按所选的深浅模式解析；在界面取资源之前调用 */
    fun applyNightMode(activity: Activity) {
        val config = Configuration()
        config.uiMode = if (getCurrentMode(activity.baseContext) == 1) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
        activity.applyOverrideConfiguration(config)
    }

    fun applyTheme(activity: Activity) {
        appliedMode[activity] = getCurrentMode(activity)
        activity.setTheme(if (appliedMode[activity] == 0) R.style.Theme_OMMiEnjoy else R.style.Theme_OMMiEnjoy_Dark)
    }

    /** 跟随系统时，界面所用模式与当前模式不同才重建 */
    fun restartActivity(activity: Activity) {
        val followsSystem = if (followsPc) pcTheme != 1 && pcTheme != 2 else saveTheme != 0 && saveTheme != 1
        if (followsSystem && appliedMode[activity] == getCurrentMode(activity)) return
        changeTheme = true
        activity.recreate()
    }

    fun isChangeTheme(): Boolean = changeTheme

    /** 界面所用模式已不是当前模式：它的重建还没发生 */
    fun restartPending(activity: Activity): Boolean = appliedMode[activity] != getCurrentMode(activity)

    fun setChangeTheme(change: Boolean) {
        changeTheme = change
    }
}
