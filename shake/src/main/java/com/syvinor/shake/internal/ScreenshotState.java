/*
 * Groups four boolean MutableStateFlow holders that callers share; each getter hands out the same
 * mutable flow, so a value set through it reaches every collector of that flow.
 */
package com.syvinor.shake.internal;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * All four flags start as false. The fields are final, so these holders are never replaced, only
 * read through the getters.
 */
public final class ScreenshotState {

    /**
     * The flows are raw MutableStateFlow types, so a value read from them comes back as Object and
     * must be cast to Boolean.
     */
    public final MutableStateFlow getShakeDetected() {
        return shakeDetected;
    }

    private final MutableStateFlow shakeDetected;

    public final MutableStateFlow getReportOpened() {
        return reportOpened;
    }

    private final MutableStateFlow reportOpened;

    public final MutableStateFlow getScreenshotTaken() {
        return screenshotTaken;
    }

    private final MutableStateFlow screenshotTaken;

    public final MutableStateFlow getSessionActive() {
        return sessionActive;
    }

    private final MutableStateFlow sessionActive;

    public ScreenshotState() {
        this.shakeDetected = StateFlowKt.MutableStateFlow(false);
        this.screenshotTaken = StateFlowKt.MutableStateFlow(false);
        this.reportOpened = StateFlowKt.MutableStateFlow(false);
        this.sessionActive = StateFlowKt.MutableStateFlow(false);
    }
}
