/*
 * Base class for timestamped activity-history events: each subclass sets eventType in its
 * constructor and renders itself through format.
 */
package com.syvinor.shake.internal.domain.models;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class ActivityHistoryEvent implements Comparable<ActivityHistoryEvent>, Serializable {

    protected EventType eventType;

    @Expose
    @SerializedName("timestamp")
    protected String timestamp;

    public abstract String format();

    public EventType getActivityHistoryEventType() {
        return eventType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(ActivityHistoryEvent o) {
        // Compares the timestamp strings character by character, which matches time order only
        // when all timestamps share one fixed-width format; a null timestamp on either side throws
        // NullPointerException.
        return getTimestamp().compareTo(o.getTimestamp());
    }

    public enum EventType {
        TOUCH,
        LOG,
        NOTIFICATION,
        NETWORK_REQUEST,
        SYSTEM,
        CONSOLE_LOG,
        VIEW_CONTROLLER_HISTORY
    }
}
