/*
 * Decides what a screenshot invocation opens: nothing while screenshots are disabled, otherwise
 * the screen chosen by defaultScreen in the app settings.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.ShakeScreen

internal class ScreenshotHandler(
    private val featureFlagProvider: AppSettings,
    private val shakeReportOpener: ShakeReportLauncher,
) {
    fun handleScreenshot() {
        // Does nothing while screenshots are disabled.
        if (featureFlagProvider.isScreenshotEnabled()) {
            Logger.log("Screenshot invocation")

            // HOME opens the main screen and CHAT prepares a report; any other value builds a
            // report with isScreenshotIncluded as the first argument and true for the other two.
            when (featureFlagProvider.defaultScreen) {
                ShakeScreen.HOME -> shakeReportOpener.openMainScreen()
                ShakeScreen.CHAT -> shakeReportOpener.prepareReport()
                else ->
                    shakeReportOpener.buildReport(
                        featureFlagProvider.isScreenshotIncluded(),
                        true,
                        true,
                    )
            }
        }
    }
}
