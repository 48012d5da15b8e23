/*
 * Background runnable for a non-fatal crash that stops screen recording and hands over a
 * NonFatalSaveCallback to continue once the video is saved; failures are logged.
 */
package com.syvinor.shake.internal;

class NonFatalTask implements Runnable {

    final CrashReporter crashReporter;

    final Throwable exception;

    final String message;

    NonFatalTask(CrashReporter crashReporter, Throwable exception, String message) {
        this.crashReporter = crashReporter;
        this.exception = exception;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            crashReporter.screenRecordingManager.stopRecording(new NonFatalSaveCallback(this));
        } catch (Exception e) {
            Logger.error("Failed to save non fatal crash", e);
        }
    }
}
