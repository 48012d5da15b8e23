package com.syvinor.shake.ui.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import com.syvinor.shake.internal.RecordingPermission
import com.syvinor.shake.internal.ScreenRecordingManager
import com.syvinor.shake.internal.ServiceLocator

/**
 * Asks the user for the screen capture permission and hands the answer to ScreenRecordingManager:
 * the auto recording request starts auto recording, any other starts in-app recording. It then
 * finishes.
 */
internal class RequestPermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the request is already showing.
        if (savedInstanceState == null) {
            val projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            startActivityForResult(projectionManager.createScreenCaptureIntent(), intent.getIntExtra(EXTRA_REQUEST_CODE, 0))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val permission = RecordingPermission(resultCode, data)
        val screenRecordingManager = ServiceLocator.getScreenRecordingManager()
        if (requestCode == ScreenRecordingManager.REQUEST_AUTO_RECORDING) {
            screenRecordingManager?.startAutoRecording(permission)
        } else {
            screenRecordingManager?.startInAppRecording(permission)
        }
        finish()
    }

    companion object {
        private const val EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE"

        fun createIntent(context: Context, requestCode: Int): Intent =
            Intent(context, RequestPermissionActivity::class.java).putExtra(EXTRA_REQUEST_CODE, requestCode)
    }
}
