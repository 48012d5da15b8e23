/*
 * Records that a screen became the top view as an activity-history event, with the screen kept in
 * activity (JSON key view_controller) and a method string. format builds one line from the
 * timestamp and activity only, so method shows up only in JSON and through its getter.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivityEvent extends ActivityHistoryEvent {

    @Expose
    @SerializedName("view_controller")
    private String activity;

    @Expose
    @SerializedName("method")
    private String method;

    public ActivityEvent() {
        // The type is fixed here, so every instance, even one Gson builds through this no-arg
        // constructor, reports VIEW_CONTROLLER_HISTORY.
        eventType = EventType.VIEW_CONTROLLER_HISTORY;
    }

    @Override
    public String format() {
        return timestamp + ": " + activity + " became a top view";
    }

    public String getActivity() {
        return activity;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
