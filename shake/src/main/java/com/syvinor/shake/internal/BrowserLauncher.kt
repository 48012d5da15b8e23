package com.syvinor.shake.internal

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import com.syvinor.shake.ui.ShakeActivity
import com.syvinor.shake.ui.permissions.RequestPermissionActivity

internal object BrowserLauncher {

    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        // Still lists the caller's own services.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    /**
     * Only the host app's activities are tracked, never the library's own screens.
     */
    fun isTrackable(activity: Activity): Boolean =
        activity !is ShakeActivity && activity !is RequestPermissionActivity
}
