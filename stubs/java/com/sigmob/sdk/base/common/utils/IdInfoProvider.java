// Stand-in for the Sigmob ad SDK's IdInfoProvider: a device id derived from ANDROID_ID (a random one
// when the device has none), kept in SharedPrefs; the listener hears when the derived id changes.
package com.sigmob.sdk.base.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

public class IdInfoProvider {
    private static final String DEVICE_ID_KEY = "device_id";

    private final Context context;
    private final IdChangeListener listener;

    public IdInfoProvider(Context context, IdChangeListener listener) {
        this.context = context;
        this.listener = listener;
        getIdInfo();
    }

    public synchronized IdInfo getIdInfo() {
        SharedPreferences preferences = SharedPrefs.getPreferences(context);
        String storedId = preferences.getString(DEVICE_ID_KEY, null);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String currentId;
        if (!TextUtils.isEmpty(androidId)) {
            currentId = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
        } else if (storedId != null) {
            currentId = storedId;
        } else {
            currentId = UUID.randomUUID().toString();
        }

        if (!currentId.equals(storedId)) {
            preferences.edit().putString(DEVICE_ID_KEY, currentId).apply();
            if (storedId != null && listener != null) {
                listener.onIdChanged2(new IdInfo(storedId), new IdInfo(currentId));
            }
        }
        return new IdInfo(currentId);
    }
}
