// Stand-in for the Sigmob ad SDK's SharedPrefs: the SDK's own private preferences file.
package com.sigmob.sdk.base.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    private static final String PREFERENCES_NAME = "com.sigmob.sdk.settings";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
