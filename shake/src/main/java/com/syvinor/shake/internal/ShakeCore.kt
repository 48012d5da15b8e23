package com.syvinor.shake.internal

import android.app.Application
import com.syvinor.shake.ShakeReportConfiguration

/**
 * The running library: the host's application and report configuration, set by the start.
 */
object ShakeCore {

    private lateinit var application: Application
    private lateinit var reportConfiguration: ShakeReportConfiguration

    @JvmStatic
    fun getApplication(): Application = application

    @JvmStatic
    fun getReportConfiguration(): ShakeReportConfiguration = reportConfiguration
}
