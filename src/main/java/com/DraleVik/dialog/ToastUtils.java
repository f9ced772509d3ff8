/*
 * Shows a toast with the given text, short unless longTime asks for the long duration.
 */
package com.DraleVik.dialog;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String message) {
        show(context, message, false);
    }

    public static void show(Context context, String message, boolean longTime) {
        Toast.makeText(context, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
