package com.syvinor.shake.internal

import android.content.Context

/**
 * The push token of this device, kept in the library's preferences.
 */
internal class FirebaseTokenStorage(context: Context) {

    private val prefs = context.getSharedPreferences("shake_sdk_prefs", Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString("firebase_token", null)

    fun setToken(token: String?) {
        prefs.edit().putString("firebase_token", token).apply()
    }
}
