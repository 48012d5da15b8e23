package com.syvinor.shake.internal

internal class ReportDataCollector(
    private val shakeReportGenerator: ShakeReportGenerator,
    private val invocationData: ChatArguments
) :
    SuspendTask<Unit>() {

    override suspend fun execute(params: Unit?) {
        buildReport(params)
    }

    suspend fun buildReport(params: Unit?) {
        val report = shakeReportGenerator.generate(invokedFromDeepLink = false,
            showPromptAtTheEnd = false)

        // Fills the invocation data from a report generated with no deep-link origin and no
        // closing prompt.
        invocationData.reportId = report.reportId
        invocationData.attachments = report.attachments
        invocationData.metadata = report.metadata
    }
}
