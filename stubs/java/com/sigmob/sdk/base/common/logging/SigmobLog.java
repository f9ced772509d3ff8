// Stand-in for the Sigmob ad SDK's SigmobLog: writes through android.util.Log.
package com.sigmob.sdk.base.common.logging;

import android.util.Log;

public class SigmobLog {
    private static final String TAG = "sigmob";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message, Throwable throwable) {
        Log.w(TAG, String.valueOf(message), throwable);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
