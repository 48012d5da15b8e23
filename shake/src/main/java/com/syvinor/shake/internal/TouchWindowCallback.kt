package com.syvinor.shake.internal

import android.app.Activity
import android.view.MotionEvent
import android.view.Window
import java.lang.ref.WeakReference

/**
 * Wraps an activity window's callback: every touch is shown to the recording session before the
 * window handles it; everything else passes straight through.
 */
internal class TouchWindowCallback(
    private val callback: Window.Callback,
    private val activityRef: WeakReference<Activity>,
    private val touchTracker: RecordingSession,
) : Window.Callback by callback {

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        touchTracker.onTouchEvent(activityRef, event)
        return callback.dispatchTouchEvent(event)
    }
}
