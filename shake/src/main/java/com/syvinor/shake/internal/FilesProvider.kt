package com.syvinor.shake.internal

import android.content.Context
import java.io.File

/**
 * Where the library writes its files, in the app's private storage.
 */
internal class FilesProvider(private val context: Context) {

    /**
     * A new path named from the current time, e.g. shake_screenshots/screenshot1234.jpg. The folder is
     * created if missing.
     */
    fun getScreenshotPath(): String {
        val folder = File(context.filesDir, "shake_screenshots")
        folder.mkdirs()
        return folder.absolutePath + "/screenshot" + FileUtils.getCurrentTimeMillis() + ".jpg"
    }
}
