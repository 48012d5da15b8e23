package com.syvinor.shake.internal

import android.os.SystemClock
import android.view.View

/**
 * Ignores a click that comes within a second of the last one it passed on, so a double tap runs
 * the action once.
 */
internal class SafeClickListener(private val onSafeClick: (View) -> Unit) : View.OnClickListener {

    private var lastClickTime: Long? = null

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        lastClickTime?.let { if (now - it < INTERVAL_MILLIS) return }
        lastClickTime = now
        onSafeClick(view)
    }

    companion object {
        private const val INTERVAL_MILLIS = 1000L
    }
}
