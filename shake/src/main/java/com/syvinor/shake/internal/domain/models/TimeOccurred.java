/*
 * Base class for timestamped readings: subclasses set timeOccurred in their constructors, and Gson
 * writes it as time_occurred alongside each subclass's own fields.
 */
package com.syvinor.shake.internal.domain.models;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class TimeOccurred implements Serializable {

    @Expose
    @SerializedName("time_occurred")
    protected String timeOccurred;

    public String getTimeOccurred() {
        return timeOccurred;
    }

    public void setTimeOccurred(String timeOccurred) {
        this.timeOccurred = timeOccurred;
    }
}
