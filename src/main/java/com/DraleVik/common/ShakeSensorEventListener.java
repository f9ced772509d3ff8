/*
 * Turns accelerometer readings into an SDK message while the floating point is hidden.
 */
package com.DraleVik.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.DraleVik.dialog.DialogManager;
import com.DraleVik.dialog.shake.ShakeHelper;
import com.DraleVik.sdk.JoySdk;

/**
 * The accelerometer listener of initApplication: a shake while the user has hidden the floating
 * point asks the SDK to show it again (MSG_VISITOR_CHECK).
 */
public class ShakeSensorEventListener implements SensorEventListener {

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The flag is tested first, so ShakeHelper.isShake runs only while the floating point is
        // hidden; each event for which both hold sends its own message.
        if (DialogManager.hideFloatConfirmed && ShakeHelper.isShake(event.values)) {
            JoySdk.getInstance().sendMessage(JoySdk.MSG_VISITOR_CHECK);
        }
    }

    /**
     * Accuracy changes need no handling.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
