package com.syvinor.shake.internal

import android.app.Activity
import android.content.Intent

/**
 * The user's answer to the screen capture request: its result code and the data that starts the
 * media projection.
 */
internal class RecordingPermission(private val resultCode: Int, private val data: Intent?) {

    fun isGranted(): Boolean = resultCode == Activity.RESULT_OK && data != null

    fun resultCode(): Int = resultCode

    fun data(): Intent? = data
}
