/*
 * Holds one orientation reading as an int under the JSON key value, with the time it occurred from
 * TimeOccurred; the int is stored as given, with no range check.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Orientation extends TimeOccurred {

    @Expose
    @SerializedName("value")
    private int orientation;

    public Orientation(int orientation, String timeOccurred) {
        this.orientation = orientation;
        this.timeOccurred = timeOccurred;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
