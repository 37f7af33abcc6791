package com.beltenor.engine

/** Told the PC's theme (0 system, 1 dark, 2 bright). */
interface IThemeChangeCallBack {
    fun onThemeChange(themeId: Int)
}
