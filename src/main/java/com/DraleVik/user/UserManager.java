/*
 * Process-wide holder, created lazily under synchronization. saveUser and cleanUser replace the
 * whole UserInfo, so a reader holds one consistent snapshot.
 */
package com.DraleVik.user;

/**
 * Holds the logged-in user. getUser is never null: before login it is an empty user.
 */
public class UserManager {

    private static UserManager instance;

    private UserInfo user = new UserInfo("", "", "");

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void saveUser(String userName, String userId, String userCode) {
        // userId becomes the uid that isLogin tests, so an empty userId leaves the user logged
        // out.
        user = new UserInfo(userName, userId, userCode);
    }

    public UserInfo getUser() {
        return user;
    }

    public void cleanUser() {
        user = new UserInfo("", "", "");
    }
}
