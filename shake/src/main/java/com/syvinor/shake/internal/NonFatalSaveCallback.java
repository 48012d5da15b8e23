/*
 * Continues a non-fatal crash report once the stopped recording is saved: it builds a NON_FATAL
 * report with a fresh screenshot and the saved video file, sends it, then may ask to restart
 * automatic recording.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.domain.models.ShakeReport;
import com.syvinor.shake.report.ReportType;

class NonFatalSaveCallback implements SaveListener {

    final NonFatalTask task;

    NonFatalSaveCallback(NonFatalTask task) {
        this.task = task;
    }

    @Override
    public void onVideoSaved(String fileName) {
        task.crashReporter.recordingSession.onNonFatalCrash();
        String screenshotFilePath = task.crashReporter.screenshotTaker.takeScreenshot(task.crashReporter.activityHolder.getActivityReference().get());
        ShakeReport report = task.crashReporter.buildReport(ReportType.NON_FATAL, task.exception, task.message);
        report.setLocalScreenshot(screenshotFilePath);
        report.setLocalVideo(fileName);
        task.crashReporter.reportSender.sendReport(report, null);

        // The restart is requested only when no report is in progress, auto recording is enabled
        // and an activity is still referenced.
        if (!task.crashReporter.settings.isReportInProgress() && task.crashReporter.settings.isAutoVideoRecordingEnabled()) {
            if (task.crashReporter.activityHolder.getActivityReference().get() != null) {
                task.crashReporter.screenRecordingManager.requestAutoRecordingPermission();
            }
        }
    }
}
