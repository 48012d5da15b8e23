/*
 * Paints a pattern over private views in a screenshot bitmap, changing the given bitmap in place.
 * maskPrivateViews handles the excluded views from the PrivacyFilter first, then the sensitive
 * ones. Views not visible to the user are skipped. Each remaining view gets a pattern bitmap of
 * its own size, drawn at its screen position.
 */
package com.syvinor.shake.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.syvinor.shake.R;

/**
 * Covers visible private views on a screenshot with the private view pattern.
 */
public class PrivateViewMasker {

    private final PrivacyFilter privacyFilter;

    private final Context context;

    public void maskPrivateViews(Bitmap bitmap) {
        maskViews(bitmap, privacyFilter.getExcludedViews());
        maskViews(bitmap, privacyFilter.getSensitiveViews());
    }

    private void drawPrivateView(Bitmap bitmap, View view) {
        // Screen coordinates are used as bitmap coordinates, so the bitmap's top-left corner must
        // match the screen's for the mask to cover the view.
        int top = ViewUtils.getScreenY(view);
        int left = ViewUtils.getScreenX(view);
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap maskBitmap = ImageSaver.createBitmap(context, R.drawable.shake_sdk_private_view_pattern, width, height);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(maskBitmap, left, top, paint);
        // Each view gets a freshly created pattern bitmap, so this one is recycled as soon as it
        // has been drawn.
        maskBitmap.recycle();
    }

    private void maskViews(Bitmap bitmap, ViewTracker viewTracker) {
        for (View privateView : viewTracker.getViews()) {

            if (!ViewUtils.isVisibleToUser(privateView)) {
                continue;
            }


            drawPrivateView(bitmap, privateView);
        }
    }

    public PrivateViewMasker(Context context, PrivacyFilter privacyFilter) {
        this.context = context;
        this.privacyFilter = privacyFilter;
    }
}
