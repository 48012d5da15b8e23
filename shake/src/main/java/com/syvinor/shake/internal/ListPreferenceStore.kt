/*
 * Stores lists as Gson JSON strings under a key in the SHAKE_PREFS_NAME preferences.
 */
package com.syvinor.shake.internal

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

internal object ListPreferenceStore {
    @JvmStatic
    fun <T> loadList(context: Context, key: String?, clazz: Class<T>?): CopyOnWriteArrayList<T> {
        val list = try {
            val sharedPrefs = context.getSharedPreferences("SHAKE_PREFS_NAME", Context.MODE_PRIVATE)
            // A missing key gives an empty string, which Gson parses to null; that, a saved null
            // list or any parse error yields a new empty list.
            val json = sharedPrefs.getString(key, "")
            Gson().fromJson<ArrayList<T>>(
                json,
                TypeToken.getParameterized(ArrayList::class.java, clazz).type,
            )
        } catch (exception: Exception) {
            null
        }
        return CopyOnWriteArrayList(list ?: ArrayList())
    }

    @JvmStatic
    fun saveList(context: Context, list: List<*>?, key: String?) {
        try {
            val json = Gson().toJson(list)
            // apply() writes in the background, and any failure is silently dropped.
            context.getSharedPreferences("SHAKE_PREFS_NAME", Context.MODE_PRIVATE).edit().putString(key, json).apply()
        } catch (exception: Exception) {
        }
    }
}
