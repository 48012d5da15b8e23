package com.syvinor.shake.internal.domain.models.deviceinfo

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.syvinor.shake.internal.domain.models.Permission
import java.util.Locale

/**
 * The device and app state, read at the moment each getter is called. Memory and disk figures are
 * in MB.
 */
internal class DeviceInfo(private val context: Context) {

    fun getPackageName(): String = context.packageName

    fun getDevice(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    fun getLocale(): String = Locale.getDefault().toString()

    /**
     * The type name of the active network, e.g. "WIFI", or "none" without one.
     */
    fun getNetworkType(): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.typeName ?: "none"
    }

    fun getOSVersion(): String = Build.VERSION.RELEASE

    fun getScreenWidth(): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(): Int = context.resources.displayMetrics.heightPixels

    fun getAvailableMemory(): Long = memoryInfo().availMem / MB

    fun getUsedMemory(): Long = memoryInfo().let { (it.totalMem - it.availMem) / MB }

    fun getAvailableDiskSpace(): Long = dataStats().availableBytes / MB

    fun getUsedDiskSpace(): Long = dataStats().let { (it.totalBytes - it.availableBytes) / MB }

    fun getAppUsedMemory(): Long = Runtime.getRuntime().let { (it.totalMemory() - it.freeMemory()) / MB }

    /**
     * Every permission the app's manifest asks for, each with whether it is granted now.
     */
    fun getPermissions(): List<Permission> {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        return packageInfo.requestedPermissions?.map {
            Permission(it, context.checkCallingOrSelfPermission(it) == PackageManager.PERMISSION_GRANTED)
        } ?: emptyList()
    }

    private fun memoryInfo(): ActivityManager.MemoryInfo {
        val memoryInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        return memoryInfo
    }

    private fun dataStats(): StatFs = StatFs(Environment.getDataDirectory().path)

    private companion object {
        const val MB = 1024L * 1024L
    }
}
