/*
 * Captures an activity's screen into a bitmap. captureActivity first checks that the activity is
 * alive. captureWindow then sizes an ARGB_8888 bitmap to the decor view, renders the first root
 * view as the main window, and draws every other root view over it in list order. Above Android O
 * the main window is copied with PixelCopier, with surface and texture views drawn over it. At O
 * and below it is drawn from its view hierarchy, the same way as the other windows.
 */
package com.syvinor.shake.internal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

abstract public class ScreenshotCapture {
    private static Bitmap captureWindow(Activity activity) {
        Bitmap bitmap = null;

        try {
            final View currentScreenView = activity.getWindow().getDecorView();

            // If this throws IllegalArgumentException, for example for a zero width or height,
            // bitmap stays null and captureActivity turns that into an exception.
            bitmap = Bitmap.createBitmap(currentScreenView.getWidth(), currentScreenView.getHeight(),
                    Bitmap.Config.ARGB_8888);

            final List<RootViewData> windowRecords = RootViewFinder.getRootViews(activity);

            // The first root view is taken as the main window; removing it leaves only the windows
            // drawn over it for the loop below.
            RootViewData mainWindowRecord = windowRecords.remove(0);

            // Only API levels above O (27 and up) take the pixel copy path; captureRootView also
            // returns early below O.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
                captureRootView(activity, bitmap);
            else
                drawWindow(mainWindowRecord, bitmap);

            for (RootViewData subwindowRecord : windowRecords) {
                drawWindow(subwindowRecord, bitmap);
            }
        } catch (IllegalArgumentException e) {
            Logger.debug("Failed to take screenshot.", e);
        }

        return bitmap;
    }

    private static void captureRootView(Activity activity, Bitmap bitmap) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        try {

            PixelCopier pixelCopyRequest = new PixelCopier();
            pixelCopyRequest.copy(activity.getWindow(), bitmap);
            // and also draw SurfaceViews, TextureViews and GLSurfaceViews overlaid over pixelCopy results
            drawDecorations(activity.getWindow().getDecorView(), new Canvas(bitmap));

        } catch (Exception e) {
            Logger.debug("Failed to capture root view.", e);
        }
    }

    private static void drawDecorations(View view, Canvas canvas) {
        SurfaceRenderer.drawGLSurfaceViews(ViewUtils.getGLSurfaceViews(view), canvas);
        SurfaceRenderer.drawSurfaceViews(ViewUtils.getSurfaceViews(view), canvas);
        SurfaceRenderer.drawTextureViews(ViewUtils.getTextureViews(view), canvas);
    }

    private static void drawWindow(RootViewData windowRecord, Bitmap bitmap) {
        try {
            // paint dialog/popup dim overlay
            if (windowRecord.getLayoutParams() != null &&
                    (windowRecord.getLayoutParams().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
                float dimAmount = windowRecord.getLayoutParams().dimAmount;
                Canvas canvasDialog = new Canvas(bitmap);
                // A window with the dim flag darkens everything drawn so far before the window
                // itself is painted; a dimAmount of 0.6 gives alpha (int)(255 * 0.6) = 153 of
                // black over the whole bitmap.
                canvasDialog.drawARGB((int) (255 * dimAmount), 0, 0, 0);
            }

            View rootView = windowRecord.getView().getRootView();
            Canvas canvas = new Canvas(bitmap);
            // Shifting the canvas by the window's left and top makes its view tree draw at its own
            // position inside the full-screen bitmap.
            canvas.translate(windowRecord.getLeft(), windowRecord.getTop());
            // first paint view hierachy
            windowRecord.getView().draw(canvas);
            // and also draw SurfaceViews, TextureViews and GLSurfaceViews overlaid over those
            // this doesn't draw anything if app doesn't use SurfaceView, TextureView and GLSurfaceView
            drawDecorations(rootView, canvas);
        } catch (Exception e) {
            Logger.debug("Failed to capture root view.", e);
        }

    }

    public static Bitmap captureActivity(Activity activity) {
        // The holder is used only for its liveness check: a null, finishing or destroyed activity
        // leads to the exception below.
        ActivityHolder activityHolder = new ActivityHolder();
        activityHolder.setActivity(activity);
        Activity currentActivity = activityHolder.getActivity();

        if (currentActivity == null) {
            throw new RuntimeException("Activity not running");
        }

        Bitmap bitmap = captureWindow(activity);

        if (bitmap == null) {
            throw new RuntimeException("Failed to capture screenshot");
        }

        return bitmap;
    }
}
