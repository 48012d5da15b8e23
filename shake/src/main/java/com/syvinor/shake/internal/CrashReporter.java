/*
 * Turns crashes into stored or sent reports. The constructor registers this object as the
 * registry's crash handler, and installHandler puts the registry in front of the previous default
 * uncaught-exception handler. Fatal crashes are built and saved on the crashing thread with a
 * screenshot and the recording state. Non-fatal ones go to a background NonFatalTask, which stops
 * the recording and lets NonFatalSaveCallback build and send the report through this object's
 * package-private fields.
 */
package com.syvinor.shake.internal;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.syvinor.shake.internal.domain.models.ShakeReport;
import com.syvinor.shake.internal.domain.models.crash.CrashData;
import com.syvinor.shake.report.ReportType;

/**
 * Default handler for app crashes.
 */
public class CrashReporter implements CrashHandler {

    final ScreenRecordingManager screenRecordingManager;

    final RecordingSession recordingSession;

    final ScreenshotTaker screenshotTaker;

    final ReportUploader reportSender;

    final ActivityHolder activityHolder;

    final AppSettings settings;

    private final Application application;

    private final ReportBuilderFactory reportBuilderFactory;

    private final UncaughtHandlerRegistry handlerRegistry;

    private final CrashDataParser crashDataParser;

    private final ReportStorage reportStorage;

    private final LifecycleTracker lifecycleTracker;

    public CrashReporter(
            Application application,
            ActivityHolder activityHolder,
            AppSettings settings,
            RecordingSession recordingSession,
            ScreenshotTaker screenshotTaker,
            ReportBuilderFactory reportBuilderFactory,
            ReportUploader reportSender,
            UncaughtHandlerRegistry handlerRegistry,
            CrashDataParser crashDataParser,
            ReportStorage reportStorage,
            CrashDetectionCallbacks lifecycleTracker,
            ScreenRecordingManager screenRecordingManager) {
        this.application = application;
        this.activityHolder = activityHolder;
        this.settings = settings;
        this.recordingSession = recordingSession;
        this.reportBuilderFactory = reportBuilderFactory;
        this.screenshotTaker = screenshotTaker;
        this.reportSender = reportSender;
        this.handlerRegistry = handlerRegistry;
        // Done in the constructor, so the registry already refers to this object before
        // installHandler is called.
        this.handlerRegistry.setCrashHandler(this);
        this.crashDataParser = crashDataParser;
        this.reportStorage = reportStorage;
        this.lifecycleTracker = lifecycleTracker;
        this.screenRecordingManager = screenRecordingManager;
    }

    /**
     * The constructor does not register the tracker; this call is needed for it to receive
     * activity callbacks.
     */
    public void registerLifecycle() {
        application.registerActivityLifecycleCallbacks(lifecycleTracker);
    }

    /**
     * Threads come from the parsed throwable and the message holds the caller's metadata;
     * screenshot, video and stack trace are set by the callers afterwards.
     */
    final ShakeReport buildReport(ReportType reportType, Throwable throwable, String metadata) {
        CrashData crashData = crashDataParser.parse(throwable);
        return reportBuilderFactory.create(ReportDataHolder.getReportData())
                .setReportType(reportType)
                .setThreads(crashData.getThreads())
                .setMessage(metadata)
                .build();
    }

    private void reportNonFatalAsync(Throwable throwable, String metadata) {
        AsyncTask.execute(new NonFatalTask(this, throwable, metadata));
    }

    /**
     * A null throwable is ignored, and nothing is queued while another report is in progress or
     * when crash reporting is off; any exception is logged and not rethrown.
     */
    public void reportNonFatal(Throwable throwable, String metadata) {
        if (throwable == null) {
            return;
        }

        try {
            if (!settings.isReportInProgress() && settings.isCrashReportingEnabled()) {
                reportNonFatalAsync(throwable, metadata);
            }
        } catch (Exception e) {
            Logger.error("Failed to handle non fatal crash", e);
        }
    }

    /**
     * The previous default handler is read and stored in the registry before the registry is
     * installed as the new default.
     */
    public void installHandler() {
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        handlerRegistry.setDefaultHandler(oldHandler);
        Thread.setDefaultUncaughtExceptionHandler(handlerRegistry);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Every uncaught exception is reported as fatal with no metadata.
        reportFatal(throwable, null);
    }

    /**
     * Informs the recording session, screenshots the current activity, builds a FATAL report with
     * an empty video path and the full stack trace, then saves it and whether recording was active
     * to storage instead of sending it; failures are logged and swallowed.
     */
    public void reportFatal(Throwable throwable, String metadata) {
        if (throwable == null) {
            return;
        }

        try {
            if (settings.isCrashReportingEnabled()) {
                recordingSession.onFatalCrash();
                String screenshotFilePath = screenshotTaker.takeScreenshot(activityHolder.getActivityReference().get());
                ShakeReport report = buildReport(ReportType.FATAL, throwable, metadata);

                report.setLocalScreenshot(screenshotFilePath);
                report.setLocalVideo("");
                report.setStackTrace(Log.getStackTraceString(throwable));
                reportStorage.save(report);
                reportStorage.saveRecordingState(screenRecordingManager.isRecording());
            }
        } catch (Exception e) {
            Logger.error("Failed to report fatal crash", e);
        }
    }
}
