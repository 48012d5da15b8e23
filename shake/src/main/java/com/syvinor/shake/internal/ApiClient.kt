package com.syvinor.shake.internal

import com.syvinor.shake.internal.helpers.NullableAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * All members are built once, on first access of this object, and api always returns that same
 * ShakeApi instance. The server address is the system property "shake.server.url" when set.
 */
internal object ApiClient {
    private val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())
    private val gsonConverterFactory: GsonConverterFactory

    private val okHttpClient: OkHttpClient

    private val retrofit: Retrofit

    private val apiService: ShakeApi

    /**
     * The reporting server, also the chat socket's: the system property "shake.server.url" when
     * set.
     */
    val serverUrl: String = System.getProperty("shake.server.url", "https://api.reporting-service.example/")

    val api: ShakeApi
        @JvmStatic get() = apiService

    init {
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE)

        val gson = com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapterFactory(NullableAdapterFactory()).serializeNulls().create()
        gsonConverterFactory = GsonConverterFactory.create(gson)

        // Three 60-second timeouts are set. RequestInterceptor is added before
        // ResponseInterceptor, and that order is kept.
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(RequestInterceptor())
            .addInterceptor(ResponseInterceptor())
            .build()

        retrofit = Retrofit.Builder()
            .baseUrl(serverUrl)
            .addConverterFactory(gsonConverterFactory)
            .client(okHttpClient)
            .build()

        apiService = retrofit.create(ShakeApi::class.java)
    }
}
