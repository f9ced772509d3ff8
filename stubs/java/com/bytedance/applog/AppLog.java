// Stand-in for the ByteDance AppLog analytics SDK (com.bytedance.applog.AppLog), which this build
// cannot have. It only keeps the user id JoySdk sets; nothing is reported anywhere.
package com.bytedance.applog;

public class AppLog {

    private static String userUniqueId;

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }
}
