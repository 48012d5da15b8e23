/*
 * Watches media store changes and tells a listener on the main thread when a new screenshot
 * appears. onChange keeps only URIs under the external images collection and only when the
 * permission check passes. queryNewImages then reads the newest row by date added, resolves its
 * display name, and calls the listener when that name contains "screenshot" in any letter case.
 * Only the first row of each change is examined, so one notification gives at most one callback.
 */
package com.syvinor.shake.internal;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * This {@link ContentObserver} triggers on any new screenshot in the device's external images and forwards it
 * to the listener.<br>
 * <br>
 * Note that events are handled only below Android 13 and only when {@code Android.Permission.READ_EXTERNAL_STORAGE}
 * is granted.
 */
public class MediaScreenshotObserver extends ContentObserver {

    private static final String externalImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();

    private final ScreenshotDetector.Listener listener;

    private final ContentResolver contentResolver;

    private final Context context;

    private final String[] projection = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID
    };

    /**
     * Sorting by DATE_ADDED descending and reading only the first row limits the check to the
     * newest image under the changed URI.
     */
    private void queryNewImages(Uri uri) {
        try (Cursor cursor = contentResolver.query(
                uri,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")
            ) {
            if (cursor != null && cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                // A negative index means the cursor has no _ID column, so no content URI can be
                // built and the change is dropped.
                if (idColumn < 0) { // _ID not supported
                    return;
                }
                long id = cursor.getLong(idColumn);
                // Built from the external images collection plus the row id, whatever URI onChange
                // received; an id of 42 gives the collection URI followed by "/42".
                Uri contentUri =
                        Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + '/' + id);

                String name = FileUtils.getDisplayName(context, contentUri);

                // A missing display name becomes empty. An empty name never contains "screenshot",
                // so no callback follows.
                if (name == null) {
                    name = "";
                }

                if (isScreenshot(name)) {
                    // The listener always runs on the main looper, whichever thread delivered
                    // onChange.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onScreenshot();
                        }
                    });
                }
            }
        }
    }

    /**
     * Case-insensitive substring test: "Screenshot_1.png" and "my_SCREENSHOT.jpg" both match,
     * "screen_shot.png" does not.
     */
    private boolean isScreenshot(String fileName) {
        return fileName.toLowerCase().contains("screenshot");
    }

    public MediaScreenshotObserver(
            Context context,
            Handler handler,
            ContentResolver contentResolver,
            ScreenshotDetector.Listener listener) {
        super(handler);
        this.context = context;
        this.contentResolver = contentResolver;
        this.listener = listener;
    }

    private boolean isExternalImageUri(Uri uri) {
        // The collection URI string is used as a regular expression followed by ".*". Any URI that
        // starts with it matches, including item URIs such as the collection followed by "/42".
        return uri.toString().matches(externalImagesUri + ".*");
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        boolean isLessTiramisu = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;

        boolean hasPermission = isLessTiramisu ?
                PermissionUtils.isGranted(
                Manifest.permission.READ_EXTERNAL_STORAGE)
                :
                false;

        if (isExternalImageUri(uri) && hasPermission) {
            queryNewImages(uri);
        }
    }
}
