/*
 * Opens the Shake screen in one of several modes: the main screen, an auto-built report, an
 * existing ticket, a new ticket from supplied data, or a report built with chosen parts. Each
 * entry point clears the session, checks that Shake is enabled, calls resetShake, fills the shared
 * invocationData with video, screenshot and report (or nulls), and then calls startShakeActivity
 * with a screen number. Background work runs on an IO coroutine scope, and resetting and launching
 * the activity are switched back to the main dispatcher. prepareReport and openTicket first fetch
 * the user and fall back to openMainScreen if that fails.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.content.Context
import android.content.Intent
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.ui.ShakeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ShakeReportLauncher(
    private val screenProvider: ActivityHolder,
    private val featureFlagProvider: AppSettings,
    private val touchTracker: RecordingSession,
    private val screenRecordingManager: ScreenRecordingManager,
    private val invocationData: ChatArguments,
    private val reportBuilder: ReportBuilder,
    private val registerAppUseCase: ClearSessionUseCase,
    private val userRepository: UserRepository,
) {

    private var listener: ShakeReportListener? = null
    /**
     * Coroutines started here run fetchUser and reportBuilder.build off the main thread, and UI
     * steps switch to Dispatchers.Main explicitly.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun openMainScreen() {
        registerAppUseCase.clearSession()
        if (featureFlagProvider.isShakeEnabled()) {
            resetShake()
            invocationData.video = null
            invocationData.screenshot = null
            invocationData.report = null
            // Screen 0 opens with all three attachments cleared, so no earlier report data carries
            // over.
            startShakeActivity(0)
        }
    }

    fun prepareReport() {
        scope.launch {
            val userOk = userRepository.fetchUser()

            // When the user fetch fails, openMainScreen does its own session clearing and enabled
            // check, so this launch just ends.
            if (!userOk) {
                withContext(Dispatchers.Main) { openMainScreen() }
                return@launch
            }
            registerAppUseCase.clearSession()
            if (!featureFlagProvider.isShakeEnabled()) return@launch

            // resetShake defaults to shouldReset = true, so the screen recording is stopped before
            // the report is built.
            withContext(Dispatchers.Main) { resetShake() }

            // Only the screenshot follows the setting; video and logs are always requested here.
            val extras = featureFlagProvider.isScreenshotEnabled()

            // This local shadows the field of the same name, so the field is reached through
            // this@ShakeReportLauncher below.
            val invocationData = reportBuilder.build(
                includeScreenshot = extras,
                includeVideo = true,
                includeLogs = true,
            )

            this@ShakeReportLauncher.invocationData.video = invocationData.video
            this@ShakeReportLauncher.invocationData.screenshot = invocationData.screenshot
            this@ShakeReportLauncher.invocationData.report = invocationData.report

            withContext(Dispatchers.Main) { startShakeActivity(99) }
        }
    }

    private fun startShakeActivity(
        shakeScreen: Int,
        ticketId: String = "",
    ) {
        Logger.log("Opening Shake.")
        val activityRef = screenProvider.getActivityReference()
        // Prefers the held activity reference and otherwise uses ShakeState.currentActivity(); if
        // both are null, nothing launches and the pending flags stay unchanged.
        val context: Context? = activityRef?.get() ?: ShakeState.currentActivity()
        context?.let {
            Logger.log("Context found.")
            val launchIntent = Intent(it, ShakeActivity::class.java)
            launchIntent.putExtra("shakeScreen", shakeScreen)
            launchIntent.putExtra("ticketId", ticketId)

            // Starting from an application context needs a new task
            if (context is Application) launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            
            // The open listener fires only when neither the Shake screen nor the chat screen is
            // already open, so a reopen does not notify again.
            if (!featureFlagProvider.isShakeScreenOpen() && !featureFlagProvider.isChatScreenOpen()) {
                ShakeState.globalReportConfiguration()?.shakeOpenListener?.onShakeOpen()
            }

            ShakeState.setPending(false)
            ShakeState.setPendingReport(false)
            it.startActivity(launchIntent)
        }
    }

    fun setListener(listener: ShakeReportListener?) {
        this.listener = listener
    }

    /**
     * Suppresses Shake, dismisses the listener and resets touch tracking; passing false leaves the
     * screen recording running.
     */
    private fun resetShake(shouldReset: Boolean = true) {
        ShakeState.setSuppressed(true)
        listener?.dismiss()

        touchTracker.reset()
        if (shouldReset) {
            screenRecordingManager.stopRecording(null)
        }
    }

    fun openTicket(ticketId: String) {
        scope.launch {
            val userOk = userRepository.fetchUser()

            if (!userOk) {
                withContext(Dispatchers.Main) { openMainScreen() }
                return@launch
            }
            registerAppUseCase.clearSession()
            if (featureFlagProvider.isShakeEnabled()) {
                withContext(Dispatchers.Main) { resetShake() }
                invocationData.video = null
                invocationData.screenshot = null
                invocationData.report = null
                // Screen 3 opens the given ticket with the attachments cleared.
                withContext(Dispatchers.Main) { startShakeActivity(3, ticketId) }
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread and uses the supplied screenshot, video and report
     * as the attachments for screen 1.
     */
    fun openNewTicket(
        screenshot: String,
        video: String,
        report: ShakeReport,
    ) {
        registerAppUseCase.clearSession()
        if (!featureFlagProvider.isShakeEnabled()) return

        resetShake()
        invocationData.video = video
        invocationData.screenshot = screenshot
        invocationData.report = report

        startShakeActivity(1)
    }

    fun buildReport(
        includeScreenshot: Boolean,
        includeVideo: Boolean,
        includeLogs: Boolean,
    ) {
        scope.launch {
            registerAppUseCase.clearSession()
            if (!featureFlagProvider.isShakeEnabled()) return@launch

            // Unlike prepareReport, this passes false, so the recording is not stopped before
            // building.
            withContext(Dispatchers.Main) { resetShake(false) }
            val data = reportBuilder.build(
                includeScreenshot = includeScreenshot,
                includeVideo = includeVideo,
                includeLogs = includeLogs,
            )
            invocationData.video = data.video
            invocationData.screenshot = data.screenshot
            invocationData.report = data.report

            withContext(Dispatchers.Main) { startShakeActivity(1) }
        }
    }
}
