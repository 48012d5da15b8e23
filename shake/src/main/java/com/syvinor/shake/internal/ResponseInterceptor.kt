package com.syvinor.shake.internal

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs every response that is not a success, with its request.
 */
internal class ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            Logger.debug("${chain.request().method} ${chain.request().url} failed: ${response.code}")
        }
        return response
    }
}
