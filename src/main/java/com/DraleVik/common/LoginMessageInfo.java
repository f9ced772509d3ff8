/*
 * Plain holder of the user code, user name and login token given to the game on login; each field
 * stays null until it is set.
 */
package com.DraleVik.common;

/**
 * What the game's LoginListener.loginSuccess receives.
 */
public class LoginMessageInfo {

    private String userCode;
    private String userName;
    private String loginToken;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }
}
