/*
 * Starts and stops the screen recording service and chooses its target folder: one folder for
 * in-app recordings and another for automatic ones. Permission is requested through a separate
 * activity launched as a new task, and only when the settings allow it. Recording starts only when
 * the permission is granted and the service is not already running. stopRecording stores a
 * listener; notifyListener later calls it once with the saved path, or calls it with null right
 * away when nothing was recording.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.content.Intent
import android.os.Build
import com.syvinor.shake.internal.shake.recording.ScreenRecordingService
import com.syvinor.shake.ui.permissions.RequestPermissionActivity

internal class ScreenRecordingManager(
    private val context: Context,
    private val featureFlagProvider: AppSettings,
    private val inAppRecordingStorage: VideoFolder,
    private val autoRecordingStorage: VideoFolder,
) {
    /**
     * Held from stopRecording until notifyListener runs; a second stopRecording before that
     * replaces it, and the earlier listener is never called.
     */
    private var listener: SaveListener? = null

    fun clearInAppRecordings() {
        inAppRecordingStorage.deleteContents()
    }

    fun startInAppRecording(permission: RecordingPermission) {
        if (permission.isGranted()) {
            startRecording(permission, inAppRecordingStorage)
        }
    }

    fun startAutoRecording(permission: RecordingPermission) {
        if (permission.isGranted()) {
            startRecording(permission, autoRecordingStorage)
        }
    }

    private fun requestPermission(requestCode: Int) {
        // No permission screen is shown while the recording service is running.
        if (!isRecording()) {
            try {
                val intent = RequestPermissionActivity.createIntent(context, requestCode)
                // The context may not be an activity, and starting an activity from a non-activity
                // context requires this flag.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: Exception) {
                Logger.error(
                    """Failed to request screen recording.""",
                    e
                )
            }
        }
    }

    fun isRecording(): Boolean {
        // Recording state is not tracked in this class; it is simply whether the service is
        // currently running.
        return BrowserLauncher.isServiceRunning(context, ScreenRecordingService::class.java)
    }

    private fun startRecording(permission: RecordingPermission, storage: VideoFolder) {
        if (!isRecording()) {
            try {
                val intent = Intent(context, ScreenRecordingService::class.java)
                intent.putExtra("EXTRA_RESULT_CODE", permission.resultCode())
                intent.putExtra("EXTRA_DATA", permission.data())
                // The target folder travels to the service as an intent extra, so VideoFolder must
                // be a type an intent extra can hold.
                intent.putExtra("EXTRA_DIRECTORY", storage)

                // From API 26 (Android 8.0), a background app must start this service as a
                // foreground service; older versions use a plain start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } catch (e: Exception) {
                Logger.error(
                    """Failed to start screen recording.""",
                    e
                )
            }
        }
    }

    fun stopRecording(listener: SaveListener?) {
        this.listener = listener
        if (isRecording()) {
            context.stopService(Intent(context, ScreenRecordingService::class.java))
        } else {
            notifyListener(null)
        }
    }

    fun notifyListener(path: String?) {
        listener?.onVideoSaved(path)
        listener = null
    }

    fun requestAutoRecordingPermission() {
        // Auto recording requires both the auto video and the in-app recording settings to be on.
        if (featureFlagProvider.isAutoVideoRecordingEnabled() && featureFlagProvider.isInAppRecordingEnabled()) {
            requestPermission(REQUEST_AUTO_RECORDING)
        }
    }

    fun requestInAppRecordingPermission() {
        if (!featureFlagProvider.isInAppRecordingEnabled()) {
            return
        }
        requestPermission(REQUEST_IN_APP_RECORDING)
    }

    companion object {
        /**
         * Request codes passed to the permission activity: 0 marks auto recording and 1 marks
         * in-app recording.
         */
        const val REQUEST_AUTO_RECORDING: Int = 0
        private const val REQUEST_IN_APP_RECORDING: Int = 1
    }
}
