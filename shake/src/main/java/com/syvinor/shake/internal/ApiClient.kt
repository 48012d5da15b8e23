package com.syvinor.shake.internal

import com.syvinor.shake.internal.helpers.NullableAdapterFactory
import java.util.concurrent.TimeUnit

/**
 * All members are built once, on first access of this object, and api always returns that same
 * ShakeApi instance.
 */
internal object ApiClient {
    private val httpClientBuilder = yf.a_2(HttpLogger())
    private val gsonConverterFactory: xg.a_2

    private val okHttpClient: jf.a0_2

    private val retrofit: wg.g0_2

    private val apiService: ShakeApi

    val api: ShakeApi
        @JvmStatic get() = apiService

    init {
        httpClientBuilder.c(yf.a_2.a_3.NONE)

        val gson = com.google.gson.GsonBuilder().c().d(NullableAdapterFactory()).f().create()
        gsonConverterFactory = xg.a_2.f(gson)

        // Three 60-second timeouts are set. RequestInterceptor is added before
        // ResponseInterceptor, and that order is kept.
        okHttpClient = jf.a0_2.a_2()
            .f(60L, TimeUnit.SECONDS)
            .S(60L, TimeUnit.SECONDS)
            .W(60L, TimeUnit.SECONDS)
            .a(RequestInterceptor())
            .a(ResponseInterceptor())
            .c()

        retrofit = wg.g0_2.b_2()
            .b("https://api.reporting-service.example/")
            .a(gsonConverterFactory)
            .f(okHttpClient)
            .d()

        apiService = retrofit.b(ShakeApi::class.java)
    }
}
