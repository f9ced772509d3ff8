/*
 * Wraps one private SharedPreferences file holding three kinds of entries: boolean flags under
 * caller keys, the offline user list as Gson JSON under offline_users, and the absolute path of
 * each cached download under a key built from folder and URL. The downloaded bytes live in the
 * app's cache directory, which the system may clear while the keys remain, so MoreGameManager
 * checks that a file exists before trusting its path.
 */
package com.DraleVik.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.DraleVik.common.JoyApplication;
import com.DraleVik.remote.bean.LoginResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's small store on the device: flags that must outlive a launch, and files downloaded
 * from URLs, kept in the app's cache folder (or a sub-folder of it) and found again by their URL.
 */
public class FileCacheUtil {

    private static final String PREFS = "joy_file_cache";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Boolean value) {
        // apply writes in the background, but a read right after already sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    private static final String OFFLINE_USERS = "offline_users";

    /**
     * The users who logged in on this device, the latest first, each with its login token.
     */
    public static List<LoginResult> getOfflineUsers() {
        // Reads through JoyApplication's context, so that application's onCreate must have run
        // first.
        String json = prefs(JoyApplication.getAppContext()).getString(OFFLINE_USERS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the generic element type, so Gson builds LoginResult objects rather
        // than maps.
        return new Gson().fromJson(json, new TypeToken<List<LoginResult>>() {}.getType());
    }

    /**
     * Puts the user first in the offline users, replacing an older entry of the same user.
     */
    public static void saveOfflineUser(LoginResult user) {
        List<LoginResult> users = getOfflineUsers();
        // Walks backwards so removing an entry does not shift the ones still to be checked; every
        // older entry with the same user id is dropped, not only the first.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getUserId().equals(user.getUserId())) {
                users.remove(i);
            }
        }
        // The new entry goes to index 0, which keeps the list newest first.
        users.add(0, user);
        prefs(JoyApplication.getAppContext()).edit().putString(OFFLINE_USERS, new Gson().toJson(users)).apply();
    }

    /**
     * The local path of the URL's cached file, "" when it was not cached.
     */
    public static String getCachePath(Context context, String url, String folder) {
        return prefs(context).getString(cacheKey(url, folder), "");
    }

    /**
     * Forgets the URL's cached file and deletes it.
     */
    public static void delete(Context context, String url, String folder) {
        // The file is deleted first and the key removed afterwards; a URL that was never cached
        // only has its absent key removed.
        String path = getCachePath(context, url, folder);
        if (!path.isEmpty()) {
            new File(path).delete();
        }
        prefs(context).edit().remove(cacheKey(url, folder)).apply();
    }

    /**
     * Writes what was downloaded from the URL into the cache and returns its local path.
     */
    public static String save(Context context, String url, InputStream in, String folder) throws IOException {
        File dir = new File(context.getCacheDir(), folder);
        dir.mkdirs();
        // The file name is the URL's hash code in hex, so a hash of 255 gives "ff" and the same
        // URL always writes to the same file, overwriting the last download.
        File file = new File(dir, Integer.toHexString(url.hashCode()));
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even when a read or write fails, and the path is recorded
            // only after a full copy, so a failed download leaves no key behind.
            out.close();
            in.close();
        }
        prefs(context).edit().putString(cacheKey(url, folder), file.getAbsolutePath()).apply();
        return file.getAbsolutePath();
    }

    private static String cacheKey(String url, String folder) {
        // Both folder and URL are part of the key, so one URL cached in two folders keeps two
        // entries; the "" folder gives keys of the form cache::<url>.
        return "cache:" + folder + ":" + url;
    }
}
