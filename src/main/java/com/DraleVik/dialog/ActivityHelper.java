/*
 * Keeps a static list of activities so they can be finished together.
 */
package com.DraleVik.dialog;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the SDK's own activities so that they can all be finished at once.
 */
public class ActivityHelper {

    private static final List<Activity> activities = new ArrayList<>();

    public static void register(Activity activity) {
        // Removing first keeps each activity in the list once and moves a re-registered one to the
        // end.
        activities.remove(activity);
        activities.add(activity);
    }

    public static void finishAll() {
        // Loops over a copy so a finish that changes the list cannot disturb the loop; the list is
        // emptied afterwards either way.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
