/*
 * Draws a draggable floating button panel over an activity through its WindowManager and reports
 * taps, stop-recording taps and drag positions to a BubbleListener. attach measures the screen,
 * adds the view at the bottom-start corner and restores a saved position; detach removes it and
 * stops the progress animation. One touch listener, set on the bubble and each button, tells taps
 * from drags by press time and moves the window offsets, with y measured upward from the bottom.
 * updateButtons picks the visible buttons and, while recording, switches to a red style with a
 * looping progress ring.
 */
package com.syvinor.shake.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syvinor.shake.R;

/**
 * Bubble view presented on top of app content that acts as entry point.
 * Tap on it to start a new report.
 */
public class ReportBubble {

    private final View bubbleView;

    private final View container;

    private final View reportButtonContainer;

    private final View recordingButtonContainer;

    private final ImageView recordingIcon;

    private final View screenshotButtonContainer;

    private final ProgressBar progressBar;

    /**
     * Static, so the ring position carries over between bubble instances; it is on the 0..1500
     * scale, which with the 15000 ms duration is elapsed milliseconds divided by ten.
     */
    public static int animationProgress = 0;

    private BubbleListener listener;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private ValueAnimator progressAnimator;

    /**
     * True from the end of attach until a detach whose view removal succeeds.
     */
    private boolean attached;

    /**
     * Current drag-enlarged state, so setExpanded can skip calls that change nothing.
     */
    private boolean expanded;

    /**
     * Screen size in pixels, read from display metrics in attach and used to clamp positions and
     * convert them to fractions.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * Measured in the first global layout after attach; zero until then.
     */
    private int bubbleWidth;

    private int bubbleHeight;

    /**
     * Starts at 25 pixels; attach replaces it with 25 dp converted to pixels before any layout
     * params are built.
     */
    private int defaultMargin = 25;

    /**
     * Window offset minus finger position at touch down, so a drag keeps the same point of the
     * bubble under the finger.
     */
    private float touchOffsetX;

    private float touchOffsetY;

    /**
     * Inflates the layout with the SDK theme and applies the button flags; the view is not on
     * screen until attach.
     */
    public ReportBubble(Context context, boolean showReportButton, boolean showRecordingButton, boolean showScreenshotButton) {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, R.style.shake_sdk_AppTheme));
        bubbleView = inflater.inflate(R.layout.shake_sdk_view_report_button, null);

        // Save references to important views
        container = bubbleView.findViewById(R.id.container);
        reportButtonContainer = bubbleView.findViewById(R.id.report_button_container);
        recordingButtonContainer = bubbleView.findViewById(R.id.recording_button_container);
        recordingIcon = bubbleView.findViewById(R.id.image_recording_button);
        screenshotButtonContainer = bubbleView.findViewById(R.id.screenshot_button_container);
        progressBar = bubbleView.findViewById(R.id.screen_recording_progressbar);

        updateButtons(showReportButton, showRecordingButton, showScreenshotButton);

        this.attached = false;
    }

    private int getScreenWidth(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return metrics.widthPixels;
    }

    private int getScreenHeight(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return metrics.heightPixels;
    }

    public boolean isAttached() {
        return this.attached;
    }

    /**
     * If no window manager is available the metrics keep their default values.
     */
    private DisplayMetrics getDisplayMetrics(Context context) {
        // Get screen width and height in pixels
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }

        return displayMetrics;
    }

    /**
     * Anchored at bottom-start, so x and y are distances from the start and bottom edges; not
     * focusable, so key input stays with the app window. A first layout starts at defaultMargin,
     * later ones keep the current offsets.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        // reuse previous LayoutParams if possible
        if (this.layoutParams == null) {
            layoutParams.x = defaultMargin;
            layoutParams.y = defaultMargin;
        } else {
            layoutParams.x = this.layoutParams.x;
            layoutParams.y = this.layoutParams.y;
        }

        return layoutParams;
    }

    /**
     * One full turn takes 15 s over 1500 steps and repeats forever. On start it jumps to the
     * stored progress, e.g. 750 becomes 7500 ms, half a turn, so a rebuilt bubble continues where
     * the last one stopped.
     */
    private void startProgressAnimation() {
        progressBar.setMax(1500);
        progressAnimator = ValueAnimator.ofInt(0, progressBar.getMax());
        progressAnimator.setDuration(15000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressAnimator.setCurrentPlayTime(animationProgress * 10);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Keeps the shared progress in step with the animator so a restarted ring can
                // resume from it.
                progressBar.setProgress(animationProgress);
                animationProgress = (int) animation.getAnimatedValue();
            }
        });
        progressAnimator.start();
    }

    /**
     * Update listeners are removed before end so the final value is not written into the shared
     * progress. If the view is not in this activity's window, removal throws; that is logged and
     * attached stays true.
     */
    public void detach(Activity activity) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.end();
        }

        this.windowManager = activity.getWindowManager();
        try {
            this.windowManager.removeViewImmediate(bubbleView);
            this.attached = false;
        } catch (IllegalArgumentException e) {
            Logger.error("Cannot detach report bubble", e);
        }
    }

    /**
     * Clamping looks at the current offsets, not the requested ones: if the current x or y exceeds
     * the screen size, that axis is set to screen size minus bubble size. Example: screen width
     * 1080, bubble 200, current x 1100 gives x 880 whatever x was asked for.
     */
    private void moveTo(int x, int y) {
        if (layoutParams.x > screenWidth) {
            layoutParams.x = screenWidth - bubbleWidth;
        } else {
            layoutParams.x = x;
        }

        if (layoutParams.y > screenHeight) {
            layoutParams.y = screenHeight - bubbleHeight;
        } else {
            layoutParams.y = y;
        }

        windowManager.updateViewLayout(bubbleView, layoutParams);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Time of ACTION_DOWN, or -1 when no press has been recorded.
        private long downTime = -1;

        // Under 200 ms counts as a tap, over 200 ms allows dragging; a press of exactly 200 ms is
        // neither.
        private boolean isTap() {
            return downTime != -1 && System.currentTimeMillis() - downTime < 200;
        }

        private boolean isLongPress() {
            return downTime != -1 && System.currentTimeMillis() - downTime > 200;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setPressed(true);
                    downTime = System.currentTimeMillis();
                    // E.g. window x 25 and raw x 100 give offset -75, so a later raw x of 300 puts
                    // the bubble at 225.
                    touchOffsetX = layoutParams.x - event.getRawX();
                    // y grows upwards because the bubble is anchored to the bottom
                    touchOffsetY = layoutParams.y - event.getRawY() * -1;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (isLongPress()) {
                        final int newX = (int) (event.getRawX() + touchOffsetX);
                        // Raw y is negated because the window y grows upward: moving the finger up
                        // 50 px raises y by 50.
                        final int newY = (int) (event.getRawY() * -1 + touchOffsetY);
                        moveTo(newX, newY);
                        // The window is enlarged for as long as the drag lasts.
                        setExpanded(true);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // Returning false lets the view's own touch handling get ACTION_UP; since the
                    // view was set pressed at touch down, it can treat the tap as a click and run
                    // the click listener.
                    if (isTap()) {
                        return false;
                    }

                    if (listener != null) {
                        // Stored as fractions clamped to 0..1, e.g. x 540 on a 1080 px wide screen
                        // gives 0.5; attach multiplies back by the screen size then in effect.
                        float percentX = (float) layoutParams.x / (float) screenWidth;
                        if (percentX > 1) {
                            percentX = 1;
                        }

                        if (percentX < 0) {
                            percentX = 0;
                        }

                        float percentY = (float) layoutParams.y / (float) screenHeight;
                        if (percentY > 1) {
                            percentY = 1;
                        }

                        if (percentY < 0) {
                            percentY = 0;
                        }

                        listener.onPositionChanged(percentX, percentY);
                    }

                    // Restores normal size and pressed state and clears the press time after a
                    // drag or long press.
                    setExpanded(false);
                    view.setPressed(false);
                    downTime = -1;
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Screen size and margin are read from this activity on each attach. The view is added before
     * the saved position is applied, since moveTo updates the layout of an added view.
     */
    public void attach(Activity activity) {
        this.screenWidth = getScreenWidth(activity);
        this.screenHeight = getScreenHeight(activity);
        this.defaultMargin = (int) ViewUtils.dpToPx(activity, 25.0F);

        this.layoutParams = this.createLayoutParams();
        this.windowManager = activity.getWindowManager();

        this.bubbleView.setVisibility(View.VISIBLE);
        this.windowManager.addView(this.bubbleView, this.layoutParams);

        View reportButtonIcon = bubbleView.findViewById(R.id.image_report_button);
        if (reportButtonIcon != null) {
            reportButtonIcon.setBackground(null);
        }

        View recordingButtonIcon = bubbleView.findViewById(R.id.image_recording_button);
        if (recordingButtonIcon != null) {
            recordingButtonIcon.setBackground(null);
        }

        // Load the previously saved bubble position
        float xPercent = BubblePrefs.getFloat(activity, "bubble_x_percent");
        float yPercent = BubblePrefs.getFloat(activity, "bubble_y_percent");
        // -1 on both axes means no saved position, so the bubble stays at the default margin.
        if (xPercent != -1 && yPercent != -1) {
            moveTo((int) (screenWidth * xPercent), (int) (screenHeight * yPercent));
        }

        bubbleView.setElevation(ViewUtils.dpToPx(bubbleView.getContext(), 4));
        // Runs once after the first layout to record the real bubble size used by clamping. With
        // no saved position it clears the field first, because createLayoutParams would otherwise
        // copy the old offsets, so the bubble returns to the default margin with WRAP_CONTENT
        // size.
        bubbleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bubbleHeight = bubbleView.getHeight();
                bubbleWidth = bubbleView.getWidth();

                if (xPercent == -1 && yPercent == -1) {
                    layoutParams = null;
                    layoutParams = createLayoutParams();
                    windowManager.updateViewLayout(bubbleView, layoutParams);
                }

                // prevents global onGlobalLayout callback from getting called on every content measurement
                bubbleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Set as soon as the view is added, before the layout callback has run.
        this.attached = true;
    }

    public void setListener(BubbleListener listener) {
        this.listener = listener;
    }

    /**
     * Dragging enlarges the window by 3% and raises elevation from 4 to 7 dp, e.g. a 200 px wide
     * bubble becomes 206 px; false restores WRAP_CONTENT and 4 dp.
     */
    private void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }

        layoutParams.width = expanded ? (int) (bubbleView.getWidth() * 1.03) : WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = expanded ? (int) (bubbleView.getHeight() * 1.03) : WindowManager.LayoutParams.WRAP_CONTENT;
        int elevation = expanded ? 7 : 4;
        bubbleView.setElevation(ViewUtils.dpToPx(bubbleView.getContext(), elevation));

        windowManager.updateViewLayout(bubbleView, layoutParams);
        this.expanded = expanded;
    }

    /**
     * The report button is shown only when it is the only enabled button; the screenshot button
     * also calls onReportClicked. Click listeners are reinstalled on each call, and the touch
     * listener is set on every button so a drag can start from any of them.
     */
    public void updateButtons(boolean showReportButton, boolean showRecordingButton, boolean showScreenshotButton) {
        reportButtonContainer.setVisibility(showReportButton && !showRecordingButton && !showScreenshotButton ? View.VISIBLE : View.GONE);
        reportButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReportClicked();
                }
            }
        });
        bubbleView.setOnTouchListener(touchListener);
        reportButtonContainer.setOnTouchListener(touchListener);

        recordingButtonContainer.setVisibility(showRecordingButton ? View.VISIBLE : View.GONE);
        // The stop icon, red background and ring are used only while recording and with the
        // recording button shown; the -90 degree rotation turns the ring a quarter turn back.
        if (ServiceLocator.getScreenRecordingManager().isRecording() && showRecordingButton) {
            recordingIcon.setImageResource(R.drawable.shake_sdk_ic_recording_stop_icon);
            container.setBackgroundResource(R.drawable.shake_sdk_button_report_red_background);

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setRotation(-90);
            startProgressAnimation();
        } else {
            progressBar.setVisibility(View.GONE);
        }
        recordingButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Progress is reset before notifying, so the next recording's ring starts from
                    // zero.
                    animationProgress = 0;
                    progressBar.setProgress(0);
                    listener.onStopRecording();
                }
            }
        });
        recordingButtonContainer.setOnTouchListener(touchListener);

        screenshotButtonContainer.setVisibility(showScreenshotButton ? View.VISIBLE : View.GONE);
        screenshotButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReportClicked();
                }
            }
        });
        screenshotButtonContainer.setOnTouchListener(touchListener);
    }

    public interface BubbleListener {

        void onStopRecording();

        void onPositionChanged(float xPercent, float yPercent);

        void onReportClicked();
    }
}
