// Stand-in for the Sigmob ad SDK's ApkFileHelper: the local path of a downloaded APK, and the ad
// units saved as JSON under "<package>.log" until the APK's package is installed.
package com.sigmob.sdk.base.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.sigmob.sdk.base.models.BaseAdUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class ApkFileHelper {

    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static File getLogDir() {
        File dir = new File(ClientMetadata.peekInstance().getContext().getFilesDir(), "sigmob_apk_log");
        dir.mkdirs();
        return dir;
    }

    public static void saveAdUnit(BaseAdUnit adUnit, String path) throws Exception {
        Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
        try {
            new Gson().toJson(adUnit, writer);
        } finally {
            writer.close();
        }
    }

    public static BaseAdUnit readAdUnit(String path) throws Exception {
        Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
        try {
            return new Gson().fromJson(reader, BaseAdUnit.class);
        } finally {
            reader.close();
        }
    }
}
