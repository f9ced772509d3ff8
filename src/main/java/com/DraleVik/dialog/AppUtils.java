/*
 * Static helpers over a Context: a null check, density conversion, manifest meta-data, package
 * version and label, network state and the signing certificate's SHA-1. Package lookups that can
 * fail catch the failure and return a fixed text ("" or "0") instead of throwing, and
 * getNetworkType returns "NONE" without an active network, so these callers always get a String
 * back.
 */
package com.DraleVik.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.security.MessageDigest;

public class AppUtils {

    /**
     * Returns its argument unchanged so it can wrap an expression; null throws a
     * NullPointerException that has no message.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dip at density 2.75 gives
        // 27.5 + 0.5 = 28 px, where a plain cast would give 27.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A meta-data value of the app's manifest as text, "" when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get returns an Object, so numbers and booleans pass through String.valueOf;
            // an integer 123 becomes "123".
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionCode(Context context) {
        try {
            // Uses the int versionCode field and turns it into text; a package that cannot be
            // found gives "0".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static String getApkName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network can be active without being connected, so both a non-null info and isConnected
        // are required.
        return info != null && info.isConnected();
    }

    /**
     * The active network's type, connected or not: "WIFI" or "MOBILE"; "NONE" without one.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            return "NONE";
        }
        // Every type other than Wi-Fi, including Ethernet or Bluetooth, is reported as "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /**
     * The SHA-1 of the app's signing certificate as upper-case hex pairs joined by ':', the form
     * the server's list uses.
     */
    public static String getSignatureSha1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature is hashed; a package without signatures gives "".
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // b & 0xff turns the signed byte into 0 to 255, so -1 prints as "FF"; a 20-byte
                // SHA-1 yields 20 pairs joined by 19 colons.
                builder.append(String.format("%02X", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
