package com.syvinor.shake.internal

/**
 * Told to close what it shows when the launcher opens a new flow.
 */
internal fun interface ShakeReportListener {
    fun dismiss()
}
