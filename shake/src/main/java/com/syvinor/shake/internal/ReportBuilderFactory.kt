package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.crash.CrashThread
import com.syvinor.shake.report.ReportType
import com.syvinor.shake.report.ShakeReportData

/**
 * Builds the reports of crashes from the host's report data and metadata as they are at build time.
 */
internal class ReportBuilderFactory {

    fun create(reportData: ShakeReportData?): Builder = Builder(reportData)

    class Builder(private val reportData: ShakeReportData?) {

        private val report = ShakeReport()

        private var message: String? = null

        fun setReportType(reportType: ReportType): Builder = apply { report.reportType = reportType }

        fun setThreads(threads: List<CrashThread>): Builder = apply { report.threads = threads }

        /**
         * The host's text for this report; it goes into the metadata under "message".
         */
        fun setMessage(message: String?): Builder = apply { this.message = message }

        fun build(): ShakeReport {
            val metadata = (ReportDataHolder.getMetadata() as Map<*, *>).entries.associate { "${it.key}" to "${it.value}" }.toMutableMap()
            message?.let { metadata["message"] = it }
            report.metadata = metadata
            reportData?.attachedFiles()?.let { report.localFiles.addAll(it) }
            return report
        }
    }
}
