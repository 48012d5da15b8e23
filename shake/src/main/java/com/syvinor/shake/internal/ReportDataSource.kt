package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * What a new chat puts into its report: the first message becomes the ticket's title field, and
 * the report counts as sent by the user.
 */
internal class ReportDataSource {

    fun addMessage(report: ShakeReport, message: String) {
        report.customFields = listOf(ShakeReport.CustomField("title", "title", null, message))
        report.userReported = true
    }
}
