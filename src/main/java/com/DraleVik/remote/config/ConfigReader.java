/*
 * Builds the JSON strings that are encrypted before sending. Each JSON object starts from the
 * global game id and channel. Both methods swallow a JSONException by printing it and return
 * whatever had been put so far, so a caller always gets a string back.
 */
package com.DraleVik.remote.config;

import android.content.Context;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.AppUtils;
import com.DraleVik.user.OnLineUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON parameters that are encrypted before they are sent.
 */
public class ConfigReader {

    /**
     * The named manifest meta-data values, with the game id and channel.
     */
    public static String buildParams(Context context, String... keys) {
        JSONObject json = new JSONObject();
        try {
            // gameId and channel are put first, so a key named gameId or channel in keys
            // overwrites them with its meta-data value.
            json.put("gameId", GlobalConfig.gameId);
            json.put("channel", GlobalConfig.channel);
            for (String key : keys) {
                // In org.json, putting a null value removes the key, so meta-data that comes back
                // null is left out rather than sent as null.
                json.put(key, AppUtils.getMetaData(context, key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The role data of an online-time report.
     */
    public static String buildOnlineTimeParams(OnLineUser onLineUser, String uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("gameId", GlobalConfig.gameId);
            // onLineUser must not be null; its getters supply the server and role fields as they
            // stand.
            json.put("serverId", onLineUser.getServerId());
            json.put("serverName", onLineUser.getServerName());
            json.put("roleId", onLineUser.getRoleId());
            json.put("roleName", onLineUser.getRoleName());
            json.put("userName", onLineUser.getUserName());
            // The minutes come from the global online interval, not from onLineUser.
            json.put("minutes", GlobalConfig.onlineIntervalMinutes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
