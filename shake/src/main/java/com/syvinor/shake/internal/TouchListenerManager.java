/*
 * Routes touches from the current activity's window to one shared touch listener, through hooks
 * handed out by createTouchHook. The activity is held weakly and read on each attach or detach, so
 * hooks follow later setActivityRef calls, and both do nothing until an activity is set or after
 * it is collected.
 */
package com.syvinor.shake.internal;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class TouchListenerManager {

    private final TouchListener touchListener;
    private WeakReference<Activity> activityRef;

    public TouchListenerManager(Context context) {
        this.touchListener = new TouchListener(context);
    }

    public TouchHook createTouchHook() {
        return new TouchHook() {
            @Override
            public void attach() {
                // Read at call time, not when the hook was created.
                Activity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null) {
                    activity.getWindow().getDecorView().setOnTouchListener(touchListener);
                }
            }

            @Override
            public void detach() {
                Activity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null) {
                    // Clearing with null removes whatever listener the decor view has, even one
                    // set after attach.
                    activity.getWindow().getDecorView().setOnTouchListener(null);
                }
            }

            @Override
            public void handle(TouchListener.Event event) {
                // Forwards directly to the shared listener, whether or not the hook is attached.
                touchListener.handle(event);
            }
        };
    }

    public void setActivityRef(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }
}
