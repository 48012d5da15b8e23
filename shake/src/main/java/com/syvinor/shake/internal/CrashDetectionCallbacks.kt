/*
 * Checks for a saved crash report whenever a trackable activity starts. Once the content view is
 * attached, it either asks the user through a dialog or submits the report directly, depending on
 * a setting. If a screen recording was running at crash time, the crash file is merged first and
 * its path is kept. Confirming the dialog opens a new ticket with the report's screenshot and that
 * path; dismissing it submits the report with the path as its video. After a report loads, both
 * routes clear the saved path and the dialog reference.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.view.View
import com.syvinor.shake.R

internal class CrashDetectionCallbacks(
    private val crashProvider: ReportStorage,
    private val screenRecordingMerger: ScreenRecordingMerger,
    private val featureFlagProvider: AppSettings,
    private val invocationLifecycleObserver: InvocationLifecycleObserver,
    private val shakeReportOpener: ShakeReportLauncher,
    private val shakeReportSender: ReportSubmitter,
) : LifecycleTracker() {

    /**
     * Non-null while a crash dialog is pending, which is what hasDialog reports; it is cleared
     * only after a report has been attached or sent.
     */
    private var dialog: CrashDialog? = null
    /**
     * Path of the merged crash recording, kept only if the file exists after merging; null means
     * the report goes out without a video.
     */
    private var savedCrashPath: String? = null

    private fun showCrashDialog(activity: Activity) {
        // Dismissing any earlier dialog first keeps at most one crash dialog on screen when
        // another activity starts.
        dialog?.dismiss()
        dialog = CrashDialog(
            icon = R.drawable.shake_sdk_ic_crash_detected,
            title = activity.getString(R.string.shake_sdk_dialog_crash_title),
            message = activity.getString(R.string.shake_sdk_dialog_crash_message),
            confirmLabel = activity.getString(R.string.shake_sdk_dialog_crash_button),
            onConfirm = {
                attachCrashReport()
                invocationLifecycleObserver.startInvocation(activity)
            },
            onDismiss = {
                sendCrashReport()
                invocationLifecycleObserver.startInvocation(activity)
            },
            isCancelable = true,
        )
        dialog?.initDialog(activity)?.show()
    }

    private fun attachCrashReport() {
        val shakeReport = crashProvider.loadReport() ?: return

        val localScreenshot = shakeReport.localScreenshot
        // The report's video and screenshot fields are blanked here; the screenshot and the
        // recording path go to openNewTicket as separate arguments instead.
        shakeReport.localVideo = ""
        shakeReport.localScreenshot = ""

        shakeReportOpener.openNewTicket(localScreenshot ?: "", savedCrashPath ?: "", shakeReport)
        savedCrashPath = null
        dialog = null
    }

    private fun sendCrashReport() {
        val shakeReport = crashProvider.loadReport() ?: return
        shakeReport.localVideo = savedCrashPath
        shakeReportSender.submit(shakeReport)
        savedCrashPath = null
        dialog = null
    }

    fun hasDialog(): Boolean = dialog != null

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)

        if (BrowserLauncher.isTrackable(activity) && crashProvider.hasCrashReport()) {
            val contentView: View = activity.findViewById<View>(android.R.id.content) ?: return
            ViewAttachHelper.attach(contentView, object : ViewAttachHelper.Listener {
                override fun onViewAttached() {
                    try {
                        // The null check on savedCrashPath stops a later activity start from
                        // merging the same recording a second time.
                        if (crashProvider.wasRecording() && savedCrashPath == null) {
                            val rawCrashPath: String = crashProvider.crashFile().absolutePath

                            screenRecordingMerger.merge(rawCrashPath)

                            if (FileUtils.fileExists(rawCrashPath)) {
                                savedCrashPath = rawCrashPath
                            }
                        }

                        // With the crash dialog disabled, the report is sent without asking.
                        if (featureFlagProvider.isCrashReportEnabled()) {
                            showCrashDialog(activity)
                        } else {
                            sendCrashReport()
                        }
                    } catch (e: Exception) {
                        // Any failure is only logged, so the activity start itself goes on
                        // unaffected.
                        Logger.error("""Failed to handle saved crash.""")
                    }
                }

                override fun onViewDetached() {}
            })
        }
    }
}
