/*
 * Saves a bitmap into the shared image store and tells the user the outcome with a toast.
 */
package com.DraleVik.dialog;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Helpers that need an Activity.
 */
public class ContextUtils {

    /**
     * Stores the bitmap as a PNG in the gallery (MediaStore) and shows the text; a failure shows
     * "保存失败".
     */
    public static void saveBitmapToGallery(Activity activity, Bitmap bitmap, String text) {
        try {
            ContentValues values = new ContentValues();
            // The name carries the current time in milliseconds, as joy_<millis>.png, so repeated
            // saves get different names.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "joy_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = activity.getContentResolver().openOutputStream(uri);
            try {
                // The quality value of 100 has no effect on PNG, which is lossless; finally closes
                // the stream even when compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            // The success toast shows only after the stream has closed; an exception from insert,
            // open, compress or close goes to the failure toast instead.
            ToastUtils.show(activity, text);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(activity, "保存失败");
        }
    }
}
