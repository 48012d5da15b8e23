/*
 * Capture is set up in a fixed order: foreground state, then a prepared MediaRecorder, then the
 * projection with its stop callback, then a virtual display feeding the recorder's surface, and
 * only then recording starts. The fields hold each piece so onDestroy can stop and release
 * whatever exists and hand on the path, or null when no usable video exists. A failed start stops
 * the service, so cleanup also goes through onDestroy.
 */
package com.syvinor.shake.internal.shake.recording

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.syvinor.shake.internal.Logger
import com.syvinor.shake.internal.ScreenRecordingNotifier
import com.syvinor.shake.internal.ServiceLocator
import com.syvinor.shake.internal.VideoFolder
import java.io.File

/**
 * Records the screen into a video in the given folder while it runs, as a foreground service with
 * the recording notification. ScreenRecordingManager starts it with the user's capture permission;
 * when it stops, the manager is told the saved video's path.
 */
internal class ScreenRecordingService : Service() {

    private var mediaProjection: MediaProjection? = null

    private var mediaRecorder: MediaRecorder? = null

    private var virtualDisplay: VirtualDisplay? = null

    private var videoPath: String? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = ScreenRecordingNotifier(this).buildNotification()
        // On Q and later the media projection service type is passed, which screen capture from a
        // foreground service relies on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        // A second start command while a projection exists records nothing new, and a null intent
        // records nothing either.
        if (mediaProjection == null && intent != null) {
            try {
                startRecording(intent)
            } catch (e: Exception) {
                Logger.error("Failed to start screen recording.", e)
                // stopSelf leads to onDestroy, which releases what was already set up and deletes
                // any file begun.
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    @Suppress("DEPRECATION")
    private fun startRecording(intent: Intent) {
        val resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 0)
        val data = intent.getParcelableExtra<Intent>("EXTRA_DATA") ?: return
        val folder = intent.getSerializableExtra("EXTRA_DIRECTORY") as VideoFolder

        val metrics = resources.displayMetrics
        // The encoder wants even sizes.
        val width = metrics.widthPixels / 2 * 2
        // Odd sizes round down: a 1081 x 2399 screen gives 1080 x 2398.
        val height = metrics.heightPixels / 2 * 2
        val path = folder.getVideoPath()
        // The folders are made first, so that prepare can open the output file.
        File(path).parentFile?.mkdirs()

        val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(this) else MediaRecorder()
        // MediaRecorder needs this order: source, then format, then output and encoder settings,
        // then prepare.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setOutputFile(path)
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        recorder.setVideoSize(width, height)
        recorder.setVideoFrameRate(30)
        // 5,000,000 bits per second is about 37.5 MB per minute of video.
        recorder.setVideoEncodingBitRate(5_000_000)
        recorder.prepare()
        mediaRecorder = recorder
        // Set only after prepare succeeds, so onDestroy stops the recorder only when a path
        // exists.
        videoPath = path

        val projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val projection = projectionManager.getMediaProjection(resultCode, data)
        mediaProjection = projection
        // Registered before the display is made, as Android 14 requires; stopping the projection
        // from the system stops the recording.
        projection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                stopSelf()
            }
        }, Handler(Looper.getMainLooper()))
        virtualDisplay = projection.createVirtualDisplay(
            "shake_screen_recording",
            width,
            height,
            metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            recorder.surface,
            null,
            null
        )
        recorder.start()
    }

    /**
     * A video that cannot be finished (its start failed, or it stopped before any frame) is deleted
     * and reported as no video.
     */
    override fun onDestroy() {
        try {
            // MediaRecorder.stop throws a RuntimeException when nothing valid was recorded, which
            // the catch turns into a deleted file.
            videoPath?.let { mediaRecorder?.stop() }
        } catch (e: RuntimeException) {
            Logger.error("Failed to save screen recording.", e)
            videoPath?.let { File(it).delete() }
            videoPath = null
        }
        mediaRecorder?.release()
        virtualDisplay?.release()
        mediaProjection?.stop()
        // videoPath is null here when there is no video to pass on.
        ServiceLocator.getScreenRecordingManager()?.notifyListener(videoPath)
        super.onDestroy()
    }

    companion object {
        private const val NOTIFICATION_ID = 4123
    }
}
