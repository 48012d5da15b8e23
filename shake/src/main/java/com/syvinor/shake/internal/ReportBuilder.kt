package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ActivityHistory
import com.syvinor.shake.internal.domain.models.ShakeReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Makes what a new report starts with: the report from the host's report data, the activity
 * history recorded so far, a screenshot of the current activity and the saved screen recording.
 */
internal class ReportBuilder(
    private val activityHolder: ActivityHolder,
    private val screenshotTaker: ScreenshotTaker,
    private val screenRecordingManager: ScreenRecordingManager,
    private val reportBuilderFactory: ReportBuilderFactory,
    private val database: ShakeDatabase,
) {

    suspend fun build(includeScreenshot: Boolean, includeVideo: Boolean, includeLogs: Boolean): ChatArguments {
        val data = ChatArguments()
        if (includeScreenshot) {
            data.screenshot = withContext(Dispatchers.Main) {
                activityHolder.activity?.let { screenshotTaker.takeScreenshot(it) }
            }
        }
        if (includeVideo) {
            data.video = withContext(Dispatchers.Main) {
                suspendCoroutine { continuation ->
                    screenRecordingManager.stopRecording(object : SaveListener {
                        override fun onVideoSaved(path: String?) = continuation.resume(path)
                    })
                }
            }
        }
        val report: ShakeReport = reportBuilderFactory.create(ReportDataHolder.getReportData()).build()
        if (includeLogs) {
            report.activityHistory = ActivityHistory().apply {
                touchEvents = database.touchEvents
                activityEvents = database.activityEvents
                logEvents = database.logEvents
                networkRequests = database.networkRequests
                notificationEvents = database.notificationEvents
                systemEvents = database.systemEvents
            }
        }
        data.report = report
        return data
    }
}
