/*
 * Reads integer values from the app's manifest meta-data, giving null when it can't be read or the
 * key is absent.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

internal object MetaDataReader {
    private fun readMetaData(context: Context): Bundle? {
        return try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA,
                )
            applicationInfo.metaData
        } catch (e: Exception) {
            null
        }
    }

    fun getIntMetaData(
        context: Context,
        key: String,
    ): Int? {
        return try {
            val metaData = readMetaData(context) ?: return null
            // containsKey is checked because getInt yields 0 for a missing key, which would look
            // like a stored 0.
            return if (metaData.containsKey(key)) metaData.getInt(key) else null
        } catch (e: Exception) {
            null
        }
    }
}
