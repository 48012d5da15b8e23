package com.syvinor.shake.internal.domain.models.crash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One thread of a crash report: its name, whether it is the one that crashed, and its stack
 * frames from the top.
 */
public class CrashThread implements Serializable {

    @Expose
    @SerializedName("name")
    private final String name;

    @Expose
    @SerializedName("crashed")
    private final boolean crashed;

    @Expose
    @SerializedName("frames")
    private final List<String> frames;

    public CrashThread(String name, boolean crashed, List<String> frames) {
        this.name = name;
        this.crashed = crashed;
        this.frames = frames;
    }
}
