/*
 * Turns each report-change signal into a timeline list of the user-reported pending reports,
 * newest first by issueReportedTime, read from reportManager and converted by reportMapper on
 * Dispatchers.IO.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal class PendingReportsUseCase(
    private val reportManager: ReportUploader,
    private val reportMapper: ReportMapper,
    private val reportObservables: ReportObservables,
) : CoroutineTask<Unit, Flow<List<TimelineItem>>>() {
    /**
     * param is ignored. The flow is cold, so nothing is read until it is collected, and each
     * collector starts its own collection of reportChanges.
     */
    override fun execute(param: Unit?): Flow<List<TimelineItem>> {
        return flow {
            // The emitted value is ignored; each change signal only triggers a fresh read of
            // pendingReports.
            reportObservables.reportChanges().collect { chatResult ->
                val list =
                    reportManager.pendingReports.filter { report ->
                        report.userReported
                    }.sortedByDescending { it.issueReportedTime }
                emit(reportMapper.map(list))
            }
        }.flowOn(Dispatchers.IO)
    }
}
