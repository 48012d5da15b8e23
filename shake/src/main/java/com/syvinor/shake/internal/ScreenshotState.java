package com.syvinor.shake.internal;

/**
 * All four flags start as false. The fields are final, so these holders are never replaced, only
 * read through the getters.
 */
public final class ScreenshotState {

    public final he.h_2 getShakeDetected() {
        return shakeDetected;
    }

    private final he.h_2 shakeDetected;

    public final he.h_2 getReportOpened() {
        return reportOpened;
    }

    private final he.h_2 reportOpened;

    public final he.h_2 getScreenshotTaken() {
        return screenshotTaken;
    }

    private final he.h_2 screenshotTaken;

    public final he.h_2 getSessionActive() {
        return sessionActive;
    }

    private final he.h_2 sessionActive;

    public ScreenshotState() {
        this.shakeDetected = he.m_2.a(false);
        this.screenshotTaken = he.m_2.a(false);
        this.reportOpened = he.m_2.a(false);
        this.sessionActive = he.m_2.a(false);
    }
}
