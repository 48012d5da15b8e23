package com.syvinor.shake.internal

/**
 * The default uncaught exception handler while the library runs: the crash handler is told first,
 * then the handler that was the default before, so the app still goes down as it would have.
 */
internal class UncaughtHandlerRegistry : Thread.UncaughtExceptionHandler {

    var crashHandler: CrashHandler? = null

    var defaultHandler: Thread.UncaughtExceptionHandler? = null

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        crashHandler?.uncaughtException(thread, throwable)
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
