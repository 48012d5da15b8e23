/*
 * Holds one network reading: the connection type and name as strings, serialized as network_type
 * and network_name, plus the inherited time it occurred. The constructor sets all three values;
 * the time is changed only through the TimeOccurred setter.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NetworkUsage extends TimeOccurred {

    @Expose
    @SerializedName("network_type")
    private String networkType;

    @Expose
    @SerializedName("network_name")
    private String networkName;

    public NetworkUsage(String networkType, String networkName, String timeOccurred) {
        this.networkType = networkType;
        this.networkName = networkName;
        this.timeOccurred = timeOccurred;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
