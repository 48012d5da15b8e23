package com.syvinor.shake.internal

import android.content.Context
import java.io.File

/**
 * Where the library's own crash reports wait until they are uploaded.
 */
internal object CrashReportFiles {

    @JvmStatic
    fun getCrashReportsDir(context: Context): File = context.getDir("crash_reports", Context.MODE_PRIVATE)

    /**
     * A new zip path in that folder, named from the label and the time, e.g. Crash_1700000000000.zip.
     */
    @JvmStatic
    fun createReportFile(context: Context, label: String): File =
        File(getCrashReportsDir(context), "${label}_${System.currentTimeMillis()}.zip")
}
