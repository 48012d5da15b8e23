/*
 * A console line in the activity history, tagged CONSOLE_LOG so it can be told apart from other
 * events that share the base type.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A console line with its timestamp; format() prints "timestamp: message" with no level, unlike
 * LogEvent.
 */
public class ConsoleLogEvent extends ActivityHistoryEvent {

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Gson uses this no-arg constructor when reading, so parsed events get the tag too, even
     * though the tag has no JSON key.
     */
    public ConsoleLogEvent() {
        eventType = EventType.CONSOLE_LOG;
    }

    @Override
    public String format() {
        // A null timestamp or message prints as "null".
        return timestamp + ": " + message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
