/*
 * Immutable snapshot of one user; UserManager swaps in a new instance rather than changing fields.
 */
package com.DraleVik.user;

import android.text.TextUtils;

/**
 * The logged-in user as UserManager keeps it; an empty one before login.
 */
public class UserInfo {

    private final String userName;
    private final String uid;
    private final String userCode;

    public UserInfo(String userName, String uid, String userCode) {
        this.userName = userName;
        this.uid = uid;
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getUid() {
        return uid;
    }

    public String getUserCode() {
        return userCode;
    }

    public boolean isLogin() {
        // Login is judged by uid alone: null or empty means logged out, so the empty user
        // UserManager starts with is not logged in.
        return !TextUtils.isEmpty(uid);
    }
}
