/*
 * Builds a fresh, mutable HashMap of game and device fields on each call, so a caller may add keys
 * before posting it as a FieldMap.
 */
package com.DraleVik.util;

import android.content.Context;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载统计和初始化都要上报的数据：游戏、应用包名和版本，以及设备的数据。
 */
public class ReportDataUtil {

    public static Map<String, String> build(Context context) {
        Map<String, String> data = new HashMap<>();
        data.put("gameId", GlobalConfig.gameId);
        data.put("channel", GlobalConfig.channel);
        data.put("packageName", context.getPackageName());
        // If AppUtils returns null here, the map holds a null value, and Retrofit's FieldMap
        // throws on it.
        data.put("versionCode", AppUtils.getVersionCode(context));
        data.put("networkType", AppUtils.getNetworkType(context));
        return data;
    }
}
