package com.syvinor.shake.internal

/**
 * What the library does with an uncaught exception; UncaughtHandlerRegistry hands each one to it.
 */
internal interface CrashHandler : Thread.UncaughtExceptionHandler
