/*
 * Seven ordered lists hold a report's taps, network requests, system events, screen changes,
 * custom logs, notifications and console lines, and Gson writes each one under the key on its
 * field. Every add method checks the combined size() first. Past 1000 it drops the oldest entry of
 * its own list, so each list behaves as a queue under one shared limit.
 */
package com.syvinor.shake.internal.domain.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Per-report history kept in seven lists that share one cap on their combined size, not one cap
 * per list.
 */
public class ActivityHistory implements Serializable {

    @Expose
    @SerializedName("user_taps")
    private List<TouchEvent> touchEvents;

    @Expose
    @SerializedName("network_requests")
    private List<NetworkRequest> networkRequests;

    @Expose
    @SerializedName("system_events")
    private List<SystemEvent> systemEvents;

    @Expose
    @SerializedName("view_controller_history")
    private List<ActivityEvent> activityEvents;

    @Expose
    @SerializedName("custom_log_events")
    private List<LogEvent> logEvents;

    @Expose
    @SerializedName("notification_events")
    private List<NotificationEventResource> notificationEvents;

    @Expose
    @SerializedName("console_log_events")
    private List<ConsoleLogEvent> consoleLogEvents;

    /**
     * Every list starts empty rather than null, because size() and every add method read all
     * seven.
     */
    public ActivityHistory() {
        // ArrayList keeps insertion order, so index 0 holds the earliest added entry, which is the
        // one the add methods remove.
        touchEvents = new ArrayList<>();
        networkRequests = new ArrayList<>();
        systemEvents = new ArrayList<>();
        activityEvents = new ArrayList<>();
        logEvents = new ArrayList<>();
        notificationEvents = new ArrayList<>();
        consoleLogEvents = new ArrayList<>();
    }

    /**
     * Once the combined total exceeds 1000, the oldest entry of this same list is dropped before
     * adding, so the total settles at 1001. A busy list never evicts another list's entries.
     */
    public void addActivityEvent(ActivityEvent event) {
        // Example: with 1001 entries in all and 3 here, size() is 1001, which is over 1000. The
        // first of the 3 is removed and the new event appended, so the total stays 1001.
        if (size() > 1000 && !activityEvents.isEmpty()) {
            activityEvents.remove(0);
        }
        activityEvents.add(event);
    }

    public void addConsoleLog(ConsoleLogEvent event) {
        // If this list is empty while the total is over 1000, nothing is removed, and the total
        // grows by one with each add of this kind.
        if (size() > 1000 && !consoleLogEvents.isEmpty()) {
            consoleLogEvents.remove(0);
        }
        consoleLogEvents.add(event);
    }

    public void addLogEvent(LogEvent event) {
        // Same rule as the other add methods. The check reads size() before removing, so exactly
        // one entry is dropped per add.
        if (size() > 1000 && !logEvents.isEmpty()) {
            logEvents.remove(0);
        }
        logEvents.add(event);
    }

    public void addNetworkRequest(NetworkRequest request) {
        // Only this list can lose an entry here, even when other lists hold most of the total.
        if (size() > 1000 && !networkRequests.isEmpty()) {
            networkRequests.remove(0);
        }
        networkRequests.add(request);
    }

    public void addNotificationEvent(NotificationEventResource notificationEvent) {
        // The isEmpty check keeps remove(0) from throwing IndexOutOfBoundsException when this list
        // has no entries.
        if (size() > 1000 && !notificationEvents.isEmpty()) {
            notificationEvents.remove(0);
        }
        notificationEvents.add(notificationEvent);
    }

    public void addSystemEvent(SystemEvent event) {
        // A list at size 0 still gets its event appended, even when the total is far above the
        // limit.
        if (size() > 1000 && !systemEvents.isEmpty()) {
            systemEvents.remove(0);
        }
        systemEvents.add(event);
    }

    public void addTouchEvent(TouchEvent event) {
        // Touch events usually arrive in bursts, and each one at the limit replaces the oldest tap
        // rather than another kind of event.
        if (size() > 1000 && !touchEvents.isEmpty()) {
            touchEvents.remove(0);
        }
        touchEvents.add(event);
    }

    /**
     * Getters hand out the live lists, so anything added through them bypasses the cap.
     */
    public List<ActivityEvent> getActivityEvents() {
        return activityEvents;
    }

    public List<ConsoleLogEvent> getConsoleLogEvents() {
        return consoleLogEvents;
    }

    public List<LogEvent> getLogEvents() {
        return logEvents;
    }

    public List<NetworkRequest> getNetworkRequests() {
        return networkRequests;
    }

    public List<NotificationEventResource> getNotificationEvents() {
        return notificationEvents;
    }

    public List<SystemEvent> getSystemEvents() {
        return systemEvents;
    }

    public List<TouchEvent> getTouchEvents() {
        return touchEvents;
    }

    /**
     * Replaces the list outright, with no trim. If a list of 2000 is set, each later add removes
     * one entry and adds one, so the total stays at 2000 and never shrinks back to 1001.
     */
    public void setActivityEvents(List<ActivityEvent> activityEvents) {
        this.activityEvents = activityEvents;
    }

    public void setConsoleLogEvents(List<ConsoleLogEvent> consoleLogEvents) {
        this.consoleLogEvents = consoleLogEvents;
    }

    public void setLogEvents(List<LogEvent> logEvents) {
        this.logEvents = logEvents;
    }

    public void setNetworkRequests(List<NetworkRequest> networkRequests) {
        this.networkRequests = networkRequests;
    }

    public void setNotificationEvents(List<NotificationEventResource> notificationEvents) {
        this.notificationEvents = notificationEvents;
    }

    public void setSystemEvents(List<SystemEvent> systemEvents) {
        this.systemEvents = systemEvents;
    }

    /**
     * The caller keeps its reference, so it can still add to this list without going through the
     * limit.
     */
    public void setTouchEvents(List<TouchEvent> touchEvents) {
        this.touchEvents = touchEvents;
    }

    /**
     * Sums all seven lists, so none of the setters may be given null.
     */
    public int size() {
        // The seven sizes are summed on every call, and every add method calls this once.
        return touchEvents.size() +
                networkRequests.size() +
                systemEvents.size() +
                activityEvents.size() +
                logEvents.size() +
                notificationEvents.size() +
                consoleLogEvents.size();
    }
}
