/*
 * Application subclass that stores the application context in a static field at process start and
 * copies two manifest meta-data values into GlobalConfig, so later code can reach them without a
 * Context.
 */
package com.DraleVik.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.AppUtils;

/**
 * Keeps the application context and reads the SDK's settings from the manifest meta-data.
 */
public class JoyApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        GlobalConfig.appKey = AppUtils.getMetaData(this, "appKey");
        GlobalConfig.serverUrl = AppUtils.getMetaData(this, "joyServerUrl");
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isPortraitOrientation() {
        // Only landscape counts as not portrait, so square or undefined orientations read as
        // portrait; appContext is null until onCreate has run.
        return appContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
