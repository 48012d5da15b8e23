/*
 * Records one log line as an activity-history event with a level and a message, both strings
 * marked for Gson; the constructor fixes the type to LOG.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogEvent extends ActivityHistoryEvent {

    @Expose
    @SerializedName("level")
    private String level;

    @Expose
    @SerializedName("message")
    private String message;

    public LogEvent() {
        eventType = EventType.LOG;
    }

    @Override
    public String format() {
        // Example: timestamp t, level DEBUG and message started give "t: Level: DEBUG: started"; a
        // null level or message prints as null.
        return timestamp + ": Level: " + level + ": " + message;
    }

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
