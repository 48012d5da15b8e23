package com.syvinor.shake.internal

import android.content.Context
import java.io.File

internal object LogFiles {

    /**
     * The app's log as logcat holds it now, dumped into a file in the cache dir. Where logcat
     * cannot run, the failure is logged and the file is returned as it is.
     */
    @JvmStatic
    fun getLogFile(context: Context): File {
        val file = File(context.cacheDir, "logcat.txt")
        try {
            Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-f", file.absolutePath)).waitFor()
        } catch (e: Exception) {
            Logger.error("Failed to read the log", e)
        }
        return file
    }
}
