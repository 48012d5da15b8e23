package com.syvinor.shake.report

/**
 * What the host adds to the reports the library builds on its own, read when each is built.
 */
interface ShakeReportData {

    fun attachedFiles(): List<ShakeFile>
}
