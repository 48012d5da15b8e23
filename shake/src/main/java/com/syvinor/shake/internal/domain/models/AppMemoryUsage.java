/*
 * Holds one application memory reading as a double, written to JSON under the key value, together
 * with the time it occurred from TimeOccurred; the constructor sets both.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppMemoryUsage extends TimeOccurred {

    @Expose
    @SerializedName("value")
    private double memory;

    public AppMemoryUsage(double memory, String timeOccurred) {
        this.memory = memory;
        this.timeOccurred = timeOccurred;
    }

    public double getMemory() {
        return memory;
    }

    public void setMemory(double memory) {
        this.memory = memory;
    }
}
