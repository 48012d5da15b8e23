package com.syvinor.shake.internal

internal class ReportDataCollector(
    private val shakeReportGenerator: ReportBuilder,
    private val invocationData: ChatArguments
) :
    SuspendTask<Unit, Unit>() {

    override suspend fun execute(params: Unit?) {
        buildReport(params)
    }

    suspend fun buildReport(params: Unit?) {
        val report = shakeReportGenerator.build(includeScreenshot = false,
            includeVideo = false, includeLogs = true)

        // Fills the invocation data from a report built with no screenshot and no video.
        invocationData.video = report.video
        invocationData.screenshot = report.screenshot
        invocationData.report = report.report
    }
}
