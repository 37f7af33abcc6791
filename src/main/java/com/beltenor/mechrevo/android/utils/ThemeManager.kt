package com.beltenor.mechrevo.android.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import java.util.WeakHashMap
import com.beltenor.common.PreferenceUtils
import com.beltenor.engine.entity.Device
import com.beltenor.mechrevo.android.R

/**
 * 主题管理：0 浅色，1 深色，3 跟随系统；跟随电脑时使用电脑下发的主题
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
    private var pcTheme = 0
    private var changeTheme = false
    private val appliedMode = WeakHashMap<Activity, Int>()

    fun saveTheme(theme: Int) {
        PreferenceUtils.applyInt("save_theme", theme)
    }

    fun setDevice(device: Device?) {
        this.device = device
    }

    fun setTheme(theme: Int) {
        pcTheme = theme
    }

    fun getCurrentTheme(): Int = if (linkageModelPc && device != null) pcTheme else saveTheme

    /** 0 浅色，1 深色 */
    fun getCurrentMode(context: Context): Int = when (getCurrentTheme()) {
        0 -> 0
        1 -> 1
        else -> if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            == Configuration.UI_MODE_NIGHT_YES) 1 else 0
    }

    fun applyTheme(activity: Activity) {
        appliedMode[activity] = getCurrentMode(activity)
        activity.setTheme(if (appliedMode[activity] == 0) R.style.Theme_OMMiEnjoy else R.style.Theme_OMMiEnjoy_Dark)
    }

    /** 界面所用主题与当前主题不同时才重建 */
    fun restartActivity(activity: Activity) {
        if (appliedMode[activity] == getCurrentMode(activity)) return
        changeTheme = true
        activity.recreate()
    }

    fun isChangeTheme(): Boolean = changeTheme

    fun setChangeTheme(change: Boolean) {
        changeTheme = change
    }
}
