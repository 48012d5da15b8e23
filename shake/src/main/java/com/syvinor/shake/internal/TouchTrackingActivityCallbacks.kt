/*
 * Records app lifecycle events in the data store. It writes an app-launch event on register and
 * foreground or background events based on a count of started activities. It also writes an
 * activity event each time a trackable activity resumes. On resume it wraps the window callback in
 * a TouchWindowCallback, keeping the previous callback and a weak reference to the activity, so
 * touches reach touchTracker.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.app.Application
import android.view.Window
import com.syvinor.shake.internal.domain.models.ActivityEvent
import com.syvinor.shake.internal.domain.models.SystemEvent
import java.lang.ref.WeakReference

internal class TouchTrackingActivityCallbacks(
    private val application: Application,
    private val touchTracker: RecordingSession,
) : LifecycleTracker() {

    /**
     * The app's activities started and not yet stopped: none means the app is in the background.
     */
    private var startedActivities = 0

    /**
     * Must run only once; registering again would count each start twice and write a second launch
     * event.
     */
    fun register() {
        application.registerActivityLifecycleCallbacks(this)
        ServiceLocator.getDataStore()?.insertSystemEvent(SystemEvent.buildAppLaunchedSystemEvent())
    }

    override fun onActivityStarted(activity: Activity) {
        // The foreground event is written only on the change from 0 to 1. For example, moving from
        // one activity to another takes the count 1, 2, 1 and writes nothing.
        if (startedActivities++ == 0) ServiceLocator.getDataStore()?.insertSystemEvent(SystemEvent.buildForegroundSystemEvent())
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedActivities == 0) ServiceLocator.getDataStore()?.insertSystemEvent(SystemEvent.buildBackgroundSystemEvent())
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (BrowserLauncher.isTrackable(activity)) {
            // The host's screen that came to the top.
            val screen = ActivityEvent()
            screen.activity = activity.javaClass.simpleName
            screen.method = "onResume"
            screen.timestamp = DateUtils.currentTimestamp()
            ServiceLocator.getDataStore()?.insertActivityEvent(screen)
            val window: Window = activity.window
            val currentCallback = window.callback
            // The type check stops a later resume from wrapping the window callback a second time.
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
