package com.syvinor.shake.internal

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Starts the invocation on each trackable activity the user comes to: it becomes the current
 * activity and the bubble is shown on it as the settings say. The bubble is taken down when the
 * activity pauses.
 */
internal class InvocationLifecycleObserver(
    private val activityHolder: ActivityHolder,
    private val bubbleHolder: BubbleHolder,
    private val bubblePresenter: BubblePresenter,
) : LifecycleTracker() {

    fun startInvocation(activity: Activity) {
        activityHolder.setActivity(activity)
        bubbleHolder.setActivity(WeakReference(activity))
        bubblePresenter.showBubbleIfNeeded()
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (BrowserLauncher.isTrackable(activity)) {
            startInvocation(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        if (BrowserLauncher.isTrackable(activity)) {
            bubblePresenter.hideBubble()
        }
    }
}
