/*
 * Wraps one private preferences file named by PREFS_NAME. Every write goes through apply, so it
 * takes effect in memory at once and reaches disk in the background.
 */
package com.dalbero.brush.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.dalbero.brush.base.common.BaseApplication

/**
 * SharedPreferences of the app, one file. Missing keys read as "", false and 0.
 */
object AppPrefsUtils {

    private const val PREFS_NAME = "brush_prefs"

    /**
     * Looked up on each access rather than stored, and needs BaseApplication.context to be set
     * first.
     */
    private val sp: SharedPreferences
        get() = BaseApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun putString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    fun putLong(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    fun getLong(key: String): Long = sp.getLong(key, 0)

    /**
     * Tells an unset key apart from one stored with its default value, which the getters cannot
     * do.
     */
    fun contains(key: String): Boolean = sp.contains(key)

    fun clear() {
        sp.edit().clear().apply()
    }
}
