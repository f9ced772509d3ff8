/*
 * Takes raw accelerometer samples and keeps one static timestamp of the last shake it accepted;
 * init resets it, and isShake reads and updates it.
 */
package com.DraleVik.dialog.shake;

import android.app.Activity;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Tells a shake from ordinary movement: an acceleration well above gravity, counted at most once
 * a second.
 */
public class ShakeHelper {

    /** An acceleration of 2.5 g or more counts as a shake. */
    private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;

    private static final long SHAKE_INTERVAL_MS = 1000;

    /**
     * Starting one interval in the past lets the very first strong sample count, even while
     * elapsedRealtime is still below 1000.
     */
    private static long lastShakeTime = -SHAKE_INTERVAL_MS;

    /**
     * Starts counting shakes afresh for the game's activity, so an earlier shake does not hold
     * back the first one.
     */
    public static void init(Activity activity) {
        lastShakeTime = -SHAKE_INTERVAL_MS;
    }

    /**
     * True for accelerometer values (x, y, z in m/s²) strong enough, when the last shake counted
     * was a second ago or more.
     */
    public static boolean isShake(float[] values) {
        // For example, (20, 15, 5) gives the square root of 650, about 25.5, which is above the
        // threshold of about 24.5; a phone at rest reads about 9.8.
        double acceleration = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
        long now = SystemClock.elapsedRealtime();
        if (acceleration < SHAKE_THRESHOLD || now - lastShakeTime < SHAKE_INTERVAL_MS) {
            return false;
        }
        lastShakeTime = now;
        return true;
    }
}
