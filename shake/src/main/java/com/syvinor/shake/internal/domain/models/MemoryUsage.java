/*
 * Holds one memory reading as a double under the JSON key value; BlackBox keeps these apart from
 * AppMemoryUsage, which uses the same key, by the list each one sits in.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemoryUsage extends TimeOccurred {

    @Expose
    @SerializedName("value")
    private double memory;

    public MemoryUsage(double memory, String timeOccurred) {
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
