/*
 * Single logging front for the library. Each method passes its optional throwable to
 * android.util.Log, which appends the stack trace. JvmOverloads also gives Java callers a
 * message-only form.
 */
package com.syvinor.shake.internal

import android.util.Log

/**
 * The library's log: every line goes to logcat under the "Shake" tag.
 */
internal object Logger {

    private const val TAG = "Shake"

    @JvmStatic
    @JvmOverloads
    fun log(message: String, throwable: Throwable? = null) {
        // log and info both write at info level.
        Log.i(TAG, message, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun info(message: String, throwable: Throwable? = null) {
        Log.i(TAG, message, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun debug(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
