/*
 * An app lifecycle event for the activity history, recorded as one of three state strings with a
 * timestamp and printed as a line of text. The static factories build a ready event stamped with
 * DateUtils.currentTimestamp(). The no-arg constructor leaves the state and timestamp null for
 * Gson or the setters to fill.
 */
package com.syvinor.shake.internal.domain.models;

import com.syvinor.shake.internal.DateUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SystemEvent extends ActivityHistoryEvent {

    /**
     * State values are lifecycle callback names, so format() prints, for example, "t: App
     * onPause".
     */
    public static final String STATE_APP_LAUNCHED = "onCreate";
    public static final String STATE_BACKGROUND = "onPause";
    public static final String STATE_FOREGROUND = "onResume";

    @Expose
    @SerializedName("state")
    private String state;

    /**
     * Sets the SYSTEM tag. Gson never reads the tag from JSON, but it runs this constructor, so
     * parsed events carry it.
     */
    public SystemEvent() {
        eventType = EventType.SYSTEM;
    }

    /**
     * Stamps the event with the current time when it is built, so the three factories differ only
     * in state.
     */
    private static SystemEvent buildSystemEvent(String state) {
        SystemEvent systemEvent = new SystemEvent();
        systemEvent.setState(state);
        // Each factory call reads the clock anew, so two events built one after the other carry
        // separate timestamps.
        systemEvent.setTimestamp(DateUtils.currentTimestamp());
        return systemEvent;
    }

    public static SystemEvent buildForegroundSystemEvent() {
        return buildSystemEvent(STATE_FOREGROUND);
    }

    public static SystemEvent buildBackgroundSystemEvent() {
        return buildSystemEvent(STATE_BACKGROUND);
    }

    public static SystemEvent buildAppLaunchedSystemEvent() {
        return buildSystemEvent(STATE_APP_LAUNCHED);
    }

    @Override
    public String format() {
        // A null state prints as "App null", and a null timestamp as "null".
        return timestamp + ": App " + state;
    }

    public String getState() {
        return state;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Any string is stored, not only the three constants.
     */
    public void setState(String state) {
        this.state = state;
    }

    @Override
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
