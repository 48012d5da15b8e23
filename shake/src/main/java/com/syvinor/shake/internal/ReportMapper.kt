package com.syvinor.shake.internal

import androidx.core.app.NotificationManagerCompat
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * Turns pending reports into the home screen's list items: the title field's value, when the
 * report was made ("Now" within the last minute) and the screenshot path.
 */
internal class ReportMapper {

    data class Params(val ticketId: String)

    /**
     * Clears the notification of the ticket whose chat opens; it is posted with the chat channel id
     * as tag and the ticket id's hash as id.
     */
    fun cancelNotification(params: Params) {
        val context = ShakeState.getContext() ?: return
        NotificationManagerCompat.from(context)
            .cancel(context.getString(R.string.shake_sdk_chat_notifications_channel_id), params.ticketId.hashCode())
    }

    fun map(reports: List<ShakeReport>): List<TimelineItem> = reports.map { report ->
        val title = report.customFields?.firstOrNull { it.type == "title" }?.value ?: ""
        val reportedMillis = DateUtils.parseTimestampMillis(report.issueReportedTime)
        val time = if (System.currentTimeMillis() - reportedMillis < 60_000L) {
            "Now"
        } else {
            DateUtils.formatDisplayDate(report.issueReportedTime)
        }
        TimelineItem(title, time, report.localScreenshot)
    }
}
