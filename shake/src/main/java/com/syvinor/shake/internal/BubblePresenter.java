/*
 * Decides from the three button flags in AppSettings when the floating report bubble is shown,
 * updated or removed, and routes its events into the report flow. It fetches one controller from
 * BubbleHolder lazily and caches it until detach. A successful attach registers this presenter as
 * the bubble's listener, so report taps, stop-recording taps and drag ends come back here. Nothing
 * is shown while the app is in the background.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.ShakeScreen;

/**
 * Presenter that coordinates entry point (bubble) of report flow with app state change.
 */
public class BubblePresenter implements ReportBubble.BubbleListener {

    private final AppSettings settings;

    private final BubbleHolder bubbleHolder;

    private final ActivityHolder activityHolder;

    private final ShakeReportLauncher navigator;

    private final ScreenRecordingManager screenRecordingManager;

    /**
     * Null until a bubble is first requested and again after detach; refreshBubble treats non-null
     * as a bubble having been shown.
     */
    private BubbleController bubbleController;

    public BubblePresenter(
            AppSettings settings,
            BubbleHolder bubbleHolder,
            ActivityHolder activityHolder,
            ShakeReportLauncher navigator,
            ScreenRecordingManager screenRecordingManager) {
        this.settings = settings;
        this.bubbleHolder = bubbleHolder;
        this.activityHolder = activityHolder;
        this.navigator = navigator;
        this.screenRecordingManager = screenRecordingManager;
    }

    /**
     * Clearing the cached controller after detach makes getBubbleController ask the holder for a
     * new one next time.
     */
    private void detachBubble() {
        if (bubbleController != null) {
            bubbleController.detach();
            bubbleController = null;
        }
    }

    /**
     * Attaches a new bubble when none is attached, otherwise only changes which buttons are
     * visible; the listener is set only after an attach that succeeded.
     */
    private void showBubble(boolean showReportButton, boolean showRecordingButton, boolean showScreenshotButton) {
        if (activityHolder.isInBackground()) {
            return;
        }

        // An IllegalStateException from attaching or updating is logged here and not passed on to
        // the caller.
        try {
            BubbleController controller = getBubbleController();
            if (!controller.isAttached()) {
                if (controller.attach(showReportButton, showRecordingButton, showScreenshotButton)) {
                    controller.setListener(this);
                }
            } else {
                controller.updateButtons(showReportButton, showRecordingButton, showScreenshotButton);
            }

        } catch (IllegalStateException e) {
            Logger.error("Failed attaching shake button", e);
        }
    }

    private BubbleController getBubbleController() {
        if (bubbleController == null) {
            bubbleController = bubbleHolder.getBubbleController();
        }
        return bubbleController;
    }

    @Override
    public void onReportClicked() {
        Logger.debug("Bubble pressed");

        // A pending report request wins; otherwise the default screen picks home, chat, or
        // building a report whose screenshot follows the screenshot setting.
        if (ShakeState.isReportRequested()) {
            navigator.buildReport(true, false, false);
        } else if (settings.getDefaultScreen() == ShakeScreen.HOME) {
            navigator.openMainScreen();
        } else if (settings.getDefaultScreen() == ShakeScreen.CHAT) {
            navigator.prepareReport();
        } else {
            boolean takeScreenshot = settings.isScreenshotIncluded();
            navigator.buildReport(takeScreenshot, true, true);
        }

    }

    /**
     * Acts only on a bubble shown earlier. The listener is cleared before the buttons are
     * reapplied and set again after.
     */
    public void refreshBubble() {
        if (bubbleController != null) {
            bubbleController.setListener(null);
            showBubble(settings.isReportButtonEnabled(), settings.isScreenRecordingButtonEnabled(), settings.isScreenshotButtonEnabled());
            bubbleController.setListener(this);
        }
    }

    public void updateBubbleVisibility() {
        boolean showReportButton = settings.isReportButtonEnabled();
        boolean showScreenRecordingButton = settings.isScreenRecordingButtonEnabled();
        boolean showScreenshotButton = settings.isScreenshotButtonEnabled();

        // With all three flags off the bubble is removed; showBubbleIfNeeded differs only in
        // leaving an existing bubble in place in that case.
        if (!showReportButton && !showScreenRecordingButton && !showScreenshotButton) {
            detachBubble();
        } else {
            showBubble(showReportButton, showScreenRecordingButton, showScreenshotButton);
        }
    }

    public void showBubbleIfNeeded() {
        boolean showReportButton = settings.isReportButtonEnabled();
        boolean showScreenRecordingButton = settings.isScreenRecordingButtonEnabled();
        boolean showScreenshotButton = settings.isScreenshotButtonEnabled();

        if (showReportButton || showScreenRecordingButton || showScreenshotButton) {
            showBubble(showReportButton, showScreenRecordingButton, showScreenshotButton);
        }
    }

    public void hideBubble() {
        detachBubble();
    }

    @Override
    public void onStopRecording() {
        // One button both ends and starts recording: an active recording becomes a report,
        // otherwise the start is marked as coming from the bubble, recording permission is
        // requested and the bubble is redrawn.
        if (screenRecordingManager.isRecording()) {
            navigator.buildReport(false, true, false);
        } else {
            ShakeState.setRecordingStartedFromBubble(true);
            screenRecordingManager.requestInAppRecordingPermission();
            showBubbleIfNeeded();
        }
    }

    @Override
    public void onPositionChanged(float xPercent, float yPercent) {
        // Receives the drag end position as fractions already clamped to 0..1 by ReportBubble.
        bubbleController.savePosition(xPercent, yPercent);
    }
}
