/*
 * Reads and writes single values in one private preferences file, which each call opens from the
 * context it is given.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.content.SharedPreferences

/**
 * The library's small persisted values (bubble position, one-time prompts, flags), in one
 * private SharedPreferences file.
 */
internal object BubblePrefs {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("shake_sdk_prefs", Context.MODE_PRIVATE)

    /**
     * Gives false for a key that was never stored.
     */
    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) {
        // apply makes the value readable at once, but writes it to disk later.
        prefs(context).edit().putBoolean(key, value).apply()
    }

    /**
     * Gives -1f for a missing key, so a caller can tell a stored position from none.
     */
    @JvmStatic
    fun getFloat(context: Context, key: String): Float = prefs(context).getFloat(key, -1f)

    @JvmStatic
    fun putFloat(context: Context, key: String, value: Float) {
        prefs(context).edit().putFloat(key, value).apply()
    }

    /**
     * The caller picks the value returned for a missing key.
     */
    @JvmStatic
    fun getInt(context: Context, key: String, default: Int): Int = prefs(context).getInt(key, default)

    @JvmStatic
    fun putInt(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }
}
