/*
 * Holds one disk usage reading as a long, written to JSON under the key value, with its inherited
 * time of occurrence; the constructor sets both and the setters can replace either.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DiskUsage extends TimeOccurred {

    @Expose
    @SerializedName("value")
    private long diskUsage;

    public DiskUsage(long diskUsage, String timeOccurred) {
        this.diskUsage = diskUsage;
        this.timeOccurred = timeOccurred;
    }

    public long getDiskUsage() {
        return diskUsage;
    }

    public void setDiskUsage(long diskUsage) {
        this.diskUsage = diskUsage;
    }
}
