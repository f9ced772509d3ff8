// Stand-in for the MSA OAID SDK's MdidSdkHelper: answers the listener with ids derived from the
// device's ANDROID_ID (OAID per device, VAID per device and maker, AAID per device and app);
// a device without ANDROID_ID is not supported and has no ids.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.supplier.IdSupplier;

import java.nio.charset.Charset;
import java.util.UUID;

public class MdidSdkHelper {
    private static final String TAG = "MdidSdkHelper";

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String packageName = context.getPackageName();
        IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return !TextUtils.isEmpty(androidId);
            }

            @Override
            public String getOAID() {
                return derive("oaid:" + androidId);
            }

            @Override
            public String getVAID() {
                return derive("vaid:" + androidId + ":" + Build.MANUFACTURER);
            }

            @Override
            public String getAAID() {
                return derive("aaid:" + androidId + ":" + packageName);
            }

            private String derive(String seed) {
                if (!isSupported()) {
                    return null;
                }
                // nameUUIDFromBytes gives an MD5-based UUID, so the same seed always yields the
                // same id. The MSA SDK, by contrast, gets the OAID from the device maker's id
                // service, not from ANDROID_ID.
                return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
            }
        };
        if (logEnabled) {
            Log.d(TAG, "OAID supported: " + supplier.isSupported());
        }
        listener.OnSupport(supplier.isSupported(), supplier);
        return 0;
    }
}
