package com.syvinor.shake.internal

import android.app.Activity
import android.view.MotionEvent
import java.lang.ref.WeakReference

/**
 * The user's touches on the host's windows, handed to one touch hook. Opening Shake drops a touch
 * still in progress; a crash records it at once, so the report built next includes the touch that
 * may have caused it.
 */
internal class RecordingSession(touchListenerManager: TouchListenerManager) {

    private val touchHook: TouchHook = touchListenerManager.createTouchHook()

    fun onTouchEvent(activityRef: WeakReference<Activity>, event: MotionEvent) {
        val activity = activityRef.get() ?: return
        touchHook.handle(TouchListener.Event.Touch(activity.window.decorView, event))
    }

    fun reset() {
        touchHook.handle(TouchListener.Event.Reset)
    }

    fun onFatalCrash() {
        touchHook.handle(TouchListener.Event.Flush)
    }

    fun onNonFatalCrash() {
        touchHook.handle(TouchListener.Event.Flush)
    }
}
