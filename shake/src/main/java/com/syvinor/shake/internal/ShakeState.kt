/*
 * Keeps process-wide state in one object. start fills the context, API key, configuration and
 * activity holder through init. The rest are flags that the flows set through their setters.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.content.Context
import com.syvinor.shake.ShakeReportConfiguration

/**
 * App-wide state of the running library: the application context, the API key, the host's report
 * configuration, the current activity and the flags the flows set.
 */
internal object ShakeState {

    private var context: Context? = null
    /**
     * Empty until init runs.
     */
    private var apiKey: String = ""
    private var reportConfiguration: ShakeReportConfiguration? = null
    private var activityHolder: ActivityHolder? = null
    /**
     * TicketRepository.saveMessage compares an incoming message's ticket with this one. While they
     * match, the ticket is not marked unread.
     */
    private var activeTicket: String? = null
    private var archived = false
    private var pending = false
    private var pendingReport = false
    private var recordingStartedFromBubble = false
    private var suppressed = false

    /**
     * Calling it again overwrites all four values.
     */
    fun init(context: Context, apiKey: String, configuration: ShakeReportConfiguration, activityHolder: ActivityHolder) {
        this.context = context
        this.apiKey = apiKey
        this.reportConfiguration = configuration
        this.activityHolder = activityHolder
    }

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    fun getApiKey(): String = apiKey

    @JvmStatic
    fun globalReportConfiguration(): ShakeReportConfiguration? = reportConfiguration

    /**
     * Null before init, or while the holder has no activity.
     */
    @JvmStatic
    fun currentActivity(): Activity? = activityHolder?.activity

    /**
     * Before init the holder is null, and the activity is silently dropped.
     */
    @JvmStatic
    fun setCurrentActivity(activity: Activity) {
        activityHolder?.setActivity(activity)
    }

    @JvmStatic
    fun getActiveTicket(): String? = activeTicket

    @JvmStatic
    fun setActiveTicket(ticketId: String?) {
        activeTicket = ticketId
    }

    @JvmStatic
    fun setArchived(archived: Boolean) {
        this.archived = archived
    }

    @JvmStatic
    fun setPending(pending: Boolean) {
        this.pending = pending
    }

    /**
     * Returns the flag set by setPendingReport.
     */
    @JvmStatic
    fun isReportRequested(): Boolean = pendingReport

    @JvmStatic
    fun setPendingReport(pendingReport: Boolean) {
        this.pendingReport = pendingReport
    }

    @JvmStatic
    fun setRecordingStartedFromBubble(fromBubble: Boolean) {
        recordingStartedFromBubble = fromBubble
    }

    @JvmStatic
    fun setSuppressed(suppressed: Boolean) {
        this.suppressed = suppressed
    }
}
