/*
 * Groups six device histories (memory, application memory, disk space, battery, network and
 * orientation) into one Serializable object whose lists Gson writes under the *_history keys. The
 * fields are final and have no getters, so the object is filled only through the constructor and
 * read back only through serialization.
 */
package com.syvinor.shake.internal.domain.models;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BlackBox implements Serializable {

    @Expose
    @SerializedName("memory_usage_history")
    private final List<MemoryUsage> memoryUsages;

    @Expose
    @SerializedName("application_memory_usage_history")
    private final List<AppMemoryUsage> appMemoryUsages;

    @Expose
    @SerializedName("disk_space_usage_history")
    private final List<DiskUsage> diskUsages;

    @Expose
    @SerializedName("battery_usage_history")
    private final List<BatteryUsage> batteryUsages;

    @Expose
    @SerializedName("network_usage_history")
    private final List<NetworkUsage> networkUsages;

    @Expose
    @SerializedName("device_orientation_history")
    private final List<Orientation> orientations;

    /**
     * Stores the given list references as they are, with no copying or null checks, so later
     * changes to a caller's list show up in this object.
     */
    public BlackBox(List<MemoryUsage> memoryUsages, List<AppMemoryUsage> appMemoryUsages, List<DiskUsage> diskUsages, List<BatteryUsage> batteryUsages, List<NetworkUsage> networkUsages, List<Orientation> orientations) {
        this.memoryUsages = memoryUsages;
        this.appMemoryUsages = appMemoryUsages;
        this.diskUsages = diskUsages;
        this.batteryUsages = batteryUsages;
        this.networkUsages = networkUsages;
        this.orientations = orientations;
    }
}
