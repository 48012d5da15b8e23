package com.syvinor.shake.internal

import com.syvinor.shake.ShakeScreen

/**
 * The library's settings and run state, read by the invocation, recording and crash flows. The
 * host changes the settings through ShakeCore; the screens set the open and in-progress flags.
 */
class AppSettings {

    var shakeEnabled = true
    var defaultScreen = ShakeScreen.NEW
    var invokeOnScreenshot = false
    var screenshotIncluded = true
    var reportButtonEnabled = true
    var screenRecordingButtonEnabled = false
    var screenshotButtonEnabled = false
    var crashReportingEnabled = true
    var crashDialogEnabled = true
    var autoVideoRecordingEnabled = false
    var inAppRecordingEnabled = true
    var reportInProgress = false
        internal set
    var shakeScreenOpen = false
        internal set
    var chatScreenOpen = false
        internal set

    fun isShakeEnabled() = shakeEnabled
    fun isScreenshotEnabled() = invokeOnScreenshot
    fun isScreenshotIncluded() = screenshotIncluded
    fun isReportButtonEnabled() = reportButtonEnabled
    fun isScreenRecordingButtonEnabled() = screenRecordingButtonEnabled
    fun isScreenshotButtonEnabled() = screenshotButtonEnabled
    fun isCrashReportingEnabled() = crashReportingEnabled
    fun isCrashReportEnabled() = crashDialogEnabled
    fun isAutoVideoRecordingEnabled() = autoVideoRecordingEnabled
    fun isInAppRecordingEnabled() = inAppRecordingEnabled
    fun isReportInProgress() = reportInProgress
    fun isShakeScreenOpen() = shakeScreenOpen
    fun isChatScreenOpen() = chatScreenOpen
}
