/*
 * build runs in the caller's coroutine and switches to the main thread only for the screenshot and
 * for stopping the recording. It then has the factory build the report and, if asked, merges the
 * stored events into a fresh history. Each flag controls one part, and every part ends up in the
 * returned ChatArguments.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ActivityEvent
import com.syvinor.shake.internal.domain.models.ActivityHistory
import com.syvinor.shake.internal.domain.models.LogEvent
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEventResource
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.SystemEvent
import com.syvinor.shake.internal.domain.models.TouchEvent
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

    /**
     * The database reads run on the caller's dispatcher, so callers should not be on the main
     * thread.
     */
    suspend fun build(includeScreenshot: Boolean, includeVideo: Boolean, includeLogs: Boolean): ChatArguments {
        val data = ChatArguments()
        if (includeScreenshot) {
            // With no current activity, the screenshot is left null.
            data.screenshot = withContext(Dispatchers.Main) {
                activityHolder.activity?.let { screenshotTaker.takeScreenshot(it) }
            }
        }
        if (includeVideo) {
            data.video = withContext(Dispatchers.Main) {
                // suspendCoroutine turns the save callback into a return value, so the saved path
                // (null when nothing was recorded) is set before the report is built; build does
                // not return until onVideoSaved is called.
                suspendCoroutine { continuation ->
                    screenRecordingManager.stopRecording(object : SaveListener {
                        override fun onVideoSaved(path: String?) = continuation.resume(path)
                    })
                }
            }
        }
        // The metadata is read when build() runs, which is after the screenshot and recording
        // steps have finished.
        val report: ShakeReport = reportBuilderFactory.create(ReportDataHolder.getReportData()).build()
        if (includeLogs) {
            // Added oldest first, so the history's cap keeps the latest events.
            val history = ActivityHistory()
            // Concatenating alone would group the events by type; the sort below interleaves all
            // six kinds into one sequence.
            val events = database.touchEvents + database.activityEvents + database.logEvents +
                database.networkRequests + database.notificationEvents + database.systemEvents
            events.sorted().forEach {
                // The when has no else branch, so an event of any other type is dropped.
                when (it) {
                    is TouchEvent -> history.addTouchEvent(it)
                    is ActivityEvent -> history.addActivityEvent(it)
                    is LogEvent -> history.addLogEvent(it)
                    is NetworkRequest -> history.addNetworkRequest(it)
                    is NotificationEventResource -> history.addNotificationEvent(it)
                    is SystemEvent -> history.addSystemEvent(it)
                }
            }
            report.activityHistory = history
        }
        data.report = report
        return data
    }
}
