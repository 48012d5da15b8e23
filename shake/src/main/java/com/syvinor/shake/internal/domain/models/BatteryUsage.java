/*
 * One battery reading: a status code and a charge level, paired with the time string that
 * TimeOccurred holds. Gson writes them under battery_status, battery_level and time_occurred.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One battery sample. Status and level are stored exactly as passed in, with no range check on
 * either.
 */
public class BatteryUsage extends TimeOccurred {

    /**
     * The status is a raw int code. Nothing here maps it to named states.
     */
    @Expose
    @SerializedName("battery_status")
    private int batteryStatus;

    @Expose
    @SerializedName("battery_level")
    private float batteryLevel;

    /**
     * All three values must be given when the object is built, since there is no no-arg
     * constructor.
     */
    public BatteryUsage(int batteryStatus, float batteryLevel, String timeOccurred) {
        this.batteryStatus = batteryStatus;
        this.batteryLevel = batteryLevel;
        this.timeOccurred = timeOccurred;
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * Any float is accepted, including negative values or NaN.
     */
    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }
}
