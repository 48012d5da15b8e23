package com.syvinor.shake.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * Watches the device's external images once started and hands each new screenshot to the
 * ScreenshotHandler.
 */
internal class ScreenshotDetector(
    private val context: Context,
    private val screenshotHandler: ScreenshotHandler,
) {

    fun interface Listener {
        fun onScreenshot()
    }

    fun start() {
        val observer = MediaScreenshotObserver(
            context,
            Handler(Looper.getMainLooper()),
            context.contentResolver,
        ) { screenshotHandler.handleScreenshot() }
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
    }
}
