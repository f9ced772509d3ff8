/*
 * Writes info and error lines to logcat under one tag; String.valueOf turns a null message into
 * "null".
 */
package com.DraleVik.dialog;

import android.util.Log;

public class Logger {

    private static final String TAG = "JoySdk";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
