/*
 * Installs a process-wide uncaught exception handler when constructed. For each crash it logs the
 * exception and writes a crash report if the stack trace points into SDK code. It then passes the
 * crash on to the handler that was installed before. sendPendingReports later uploads the stored
 * reports, one CrashReportUploadTask per file in the crash reports directory.
 */
package com.syvinor.shake.internal;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible for creating crash reports using the {@link CrashReportBuilder}.
 * Intercepted exceptions are delegated to wrapped UncaughtExceptionHandler.
 */
public class SdkCrashHandler {

    private final Context context;

    private final CrashReportBuilder reportWriter;

    private void installHandler() {
        // The current handler is read before it is replaced, so it still receives every crash
        // after the report step.
        Thread.UncaughtExceptionHandler original =
                Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    public void uncaughtException(Thread t, Throwable e) {
                        try {
                            Logger.info("Crash", e);

                            if (isShakeCrash(e)) {
                                reportWriter.createCrashReport("Crash");
                            }
                        } catch (Exception ex) {
                            // ignore
                        }

                        // This runs even when logging or writing the report threw, so an earlier
                        // handler is always reached if one existed.
                        if (original != null) {
                            original.uncaughtException(t, e);
                        }
                    }
                });
    }

    /**
     * Decides on the first stack frame whose class name starts with "com.syvinor.shake" and
     * ignores all frames after it. That frame counts unless its method is one of the ignored
     * names, and an ignored name still counts at index 0. If no frame matches, the cause chain is
     * checked in the same way. A trace with an app frame on top whose first SDK frame is
     * dispatchTouchEvent is therefore not an SDK crash.
     */
    private boolean isShakeCrash(Throwable throwable) {
        if (throwable == null) {
            return false;
        }

        final List<String> ignoreMethods = new ArrayList<>(
                Arrays.asList(
                        "intercept",
                        "dispatchTouchEvent",
                        "uncaughtException"
                        )
        );

        StackTraceElement[] elements = throwable.getStackTrace();

        for (int i = 0; i < elements.length; i++) {
            StackTraceElement element = elements[i];

            if (element.getClassName().startsWith("com.syvinor.shake" )) {
                return !ignoreMethods.contains(element.getMethodName()) || i == 0;
            }
        }

        return isShakeCrash(throwable.getCause());

    }

    public SdkCrashHandler(Context context, CrashReportBuilder reportWriter) {
        this.context = context;
        this.reportWriter = reportWriter;
        installHandler();
    }

    /**
     * Asynchronously sends crash reports that have been created but not yet sent.
     */
    public void sendPendingReports() {
        File dir = CrashReportFiles.getCrashReportsDir(context);

        File[] reports = dir.listFiles();

        if (reports != null) {
            for (File report : reports) {
                // Each file gets its own task; a file is deleted only after its upload succeeds.
                new CrashReportUploadTask(report).execute();
            }
        }
    }
}
