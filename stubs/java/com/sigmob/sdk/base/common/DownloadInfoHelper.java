// Stand-in for the Sigmob ad SDK's DownloadInfoHelper: starts an ad's APK download and remembers
// which ad unit it is for, reads a download's state back from DownloadManager, and records where
// the finished file of an ad unit lies.
package com.sigmob.sdk.base.common;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sigmob.sdk.base.common.utils.SharedPrefs;
import com.sigmob.sdk.base.models.BaseAdUnit;

import java.util.HashMap;
import java.util.Map;

public class DownloadInfoHelper {
    private static final Map<Long, BaseAdUnit> downloads = new HashMap<>();

    public static long download(DownloadManager dm, DownloadManager.Request request, BaseAdUnit adUnit) {
        long downloadId = dm.enqueue(request);
        synchronized (downloads) {
            downloads.put(downloadId, adUnit);
        }
        return downloadId;
    }

    public static BaseAdUnit takeAdUnit(long downloadId) {
        synchronized (downloads) {
            return downloads.remove(downloadId);
        }
    }

    public static Map<String, Object> queryDownloadInfo(DownloadManager dm, long downloadId) {
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            Map<String, Object> info = new HashMap<>();
            info.put("status", cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
            if (localUri != null) {
                Uri uri = Uri.parse(localUri);
                info.put("uri", uri);
                info.put("fileName", uri.getLastPathSegment());
            }
            return info;
        } finally {
            cursor.close();
        }
    }

    public static void recordDownloadFile(BaseAdUnit adUnit, String path, Uri uri, Context context) {
        SharedPrefs.getPreferences(context).edit()
                .putString("download_file_" + adUnit.getMaterial().id, path)
                .apply();
    }
}
