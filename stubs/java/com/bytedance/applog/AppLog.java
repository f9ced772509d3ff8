// Stand-in for the ByteDance AppLog analytics SDK (com.bytedance.applog.AppLog), which this build
// cannot have. Setting the user id does nothing; nothing is reported anywhere.
package com.bytedance.applog;

public class AppLog {

    public static void setUserUniqueID(String id) {
    }
}
