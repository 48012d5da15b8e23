package com.syvinor.shake.internal

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

internal object PermissionUtils {

    /**
     * Whether the host app holds the given runtime permission.
     */
    @JvmStatic
    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(ShakeCore.getApplication(), permission) == PackageManager.PERMISSION_GRANTED
}
