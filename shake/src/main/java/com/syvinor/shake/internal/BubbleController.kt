package com.syvinor.shake.internal

/**
 * Shows the report bubble on the current activity, updates its buttons and keeps its position.
 */
internal interface BubbleController {

    fun attach(showReportButton: Boolean, showScreenRecordingButton: Boolean, showScreenshotButton: Boolean): Boolean

    fun detach()

    fun isAttached(): Boolean

    fun updateButtons(showReportButton: Boolean, showScreenRecordingButton: Boolean, showScreenshotButton: Boolean)

    fun setListener(listener: ReportBubble.BubbleListener?)

    fun savePosition(xPercent: Float, yPercent: Float)
}
