// Stand-in for the GDT action SDK's Logger: writes through android.util.Log.
package com.qq.gdt.action.permission;

import android.util.Log;

public class Logger {
    private static final String TAG = "GDTAction";

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void exception(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
