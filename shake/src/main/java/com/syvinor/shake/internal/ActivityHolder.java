package com.syvinor.shake.internal;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to an activity and returns it only while it is not finishing or destroyed.
 */
public class ActivityHolder {

    /**
     * Null until setActivity is called.
     */
    private WeakReference activityRef = null;

    /**
     * Returns null if no activity was set, if it was collected, or if it is finishing or
     * destroyed.
     */
    public Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        Activity activity = (Activity) activityRef.get();

        if (!isAlive(activity)) {
            return null;
        }

        return activity;
    }

    private boolean isAlive(Activity activity) {
        if (activity == null) return false;

        return !(activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * The activity set last, as a reference that is empty while none is alive.
     */
    public WeakReference<Activity> getActivityReference() {
        return new WeakReference<>(getActivity());
    }

    /**
     * True while no activity of the app is alive and in front.
     */
    public boolean isInBackground() {
        return getActivity() == null;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }
}
