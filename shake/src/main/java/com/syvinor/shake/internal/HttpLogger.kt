package com.syvinor.shake.internal

import okhttp3.logging.HttpLoggingInterceptor

/**
 * Writes the HTTP log lines to the library's log.
 */
internal class HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Logger.debug(message)
    }
}
