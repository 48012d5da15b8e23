package com.syvinor.shake.internal

/**
 * Told on the main thread whether a sent report was delivered.
 */
interface ReportUploadListener {
    fun onSuccess(reportId: String)

    fun onFailure()
}
