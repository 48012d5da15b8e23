package com.syvinor.shake.internal

/**
 * Told once a stopped screen recording is saved; the path is null when nothing was recorded.
 */
internal interface SaveListener {

    fun onVideoSaved(path: String?)
}
