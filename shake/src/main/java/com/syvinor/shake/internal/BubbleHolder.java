/*
 * Keeps a weak reference to the current activity and the bubble built for it, and hands out
 * controllers that act on both. Each controller reads the holder's fields at call time, so a later
 * setActivity call sends existing controllers to the new activity. An attach through any
 * controller replaces the one shared bubble.
 */
package com.syvinor.shake.internal;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class BubbleHolder {

    /**
     * Raw WeakReference whose referent is cast to Activity or Context at each use, so it is
     * expected to hold an Activity.
     */
    private WeakReference activityRef;

    private ReportBubble bubble;

    /**
     * Each call returns a new controller object, but all of them share this holder's activity and
     * bubble fields.
     */
    public BubbleController getBubbleController() {
        return new BubbleController() {
            @Override
            public void detach() {
                if (activityRef != null && bubble != null) {
                    bubble.detach((Activity) activityRef.get());
                }
            }

            @Override
            public boolean isAttached() {
                return activityRef != null && bubble != null && bubble.isAttached();
            }

            @Override
            public void savePosition(float xPercent, float yPercent) {
                // Stored as fractions of the screen size under the same keys that
                // ReportBubble.attach reads back to restore the position.
                if (activityRef != null) {
                    BubblePrefs.putFloat((Context) activityRef.get(), "bubble_x_percent", xPercent);
                    BubblePrefs.putFloat((Context) activityRef.get(), "bubble_y_percent", yPercent);
                }
            }

            @Override
            public boolean attach(boolean showReportButton, boolean showScreenRecordingButton, boolean showScreenshotButton) {
                // A finishing activity gets no bubble and false. Otherwise a fresh bubble is built
                // on every attach, replacing the earlier one in the shared field, and the result
                // is its attached state after adding it to the window.
                if (activityRef != null && !((Activity) activityRef.get()).isFinishing()) {
                    bubble = new ReportBubble((Context) activityRef.get(), showReportButton, showScreenRecordingButton, showScreenshotButton);
                    bubble.attach((Activity) activityRef.get());
                    return bubble.isAttached();
                }
                return false;
            }

            @Override
            public void setListener(ReportBubble.BubbleListener listener) {
                if (bubble != null) {
                    bubble.setListener(listener);
                }
            }

            @Override
            public void updateButtons(boolean showReportButton, boolean showScreenRecordingButton, boolean showScreenshotButton) {
                bubble.updateButtons(showReportButton, showScreenRecordingButton, showScreenshotButton);
            }
        };
    }

    public void setActivity(WeakReference activity) {
        this.activityRef = activity;
    }
}
