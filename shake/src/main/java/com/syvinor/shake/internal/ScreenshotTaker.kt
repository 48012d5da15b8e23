package com.syvinor.shake.internal

import android.app.Activity
import java.io.File

internal class ScreenshotTaker(
    private val filesProvider: FilesProvider,
    private val screenshotObfuscator: PrivateViewMasker
) {

    fun takeScreenshot(activity: Activity?): String {
        // Errors are only logged, and the path is then empty, as no file was written to it.
        var path = ""
        try {
            path = filesProvider.getScreenshotPath()
            val screenshot = ScreenshotCapture.captureActivity(activity)
            // Masking happens before saving, so private views never reach the file.
            screenshotObfuscator.maskPrivateViews(screenshot)
            ImageSaver.save(screenshot, File(path), 80)
        } catch (e: Exception) {
            Logger.error("Taking screenshot failed.", e)
            path = ""
        }
        return path
    }
}
