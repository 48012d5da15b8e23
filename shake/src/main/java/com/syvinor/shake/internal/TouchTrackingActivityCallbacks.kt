package com.syvinor.shake.internal

import android.app.Activity
import android.app.Application
import android.view.Window
import java.lang.ref.WeakReference

internal class TouchTrackingActivityCallbacks(
    private val application: Application,
    private val touchTracker: RecordingSession,
) : LifecycleTracker() {

    fun register() {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (BrowserLauncher.isTrackable(activity)) {
            val window: Window = activity.window
            val currentCallback = window.callback
            // Wraps the callback only once, so resuming an activity again does not nest wrappers.
            // The WeakReference keeps the wrapper from holding the activity.
            if (currentCallback !is TouchWindowCallback) {
                window.callback = TouchWindowCallback(
                    currentCallback,
                    WeakReference(activity),
                    touchTracker
                )
            }
        }
    }
}
