package com.beltenor.common

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's SharedPreferences file, opened once by init with the file name.
 */
object PreferenceUtils {
    private lateinit var sp: SharedPreferences

    fun init(name: String) {
        sp = AppConfigure.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun getString(key: String, defValue: String): String = sp.getString(key, defValue) ?: defValue

    fun getInt(key: String, defValue: Int): Int = sp.getInt(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    fun getLong(key: String, defValue: Long): Long = sp.getLong(key, defValue)

    fun applyString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun applyInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun applyBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun applyLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    fun commitString(key: String, value: String?): Boolean = sp.edit().putString(key, value).commit()
}
