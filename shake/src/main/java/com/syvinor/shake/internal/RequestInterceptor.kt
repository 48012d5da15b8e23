package com.syvinor.shake.internal

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the host's API key to every request.
 */
internal class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("X-API-KEY", ShakeState.getApiKey())
            .build()
        return chain.proceed(request)
    }
}
