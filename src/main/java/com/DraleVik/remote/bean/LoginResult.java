/*
 * Read-only holder that Gson fills from the phone, account or token login answers. It carries the
 * user's identity (userId, userCode, account, nickName), a loginToken of the kind tokenLogin and
 * checkSession accept, and the real-name, visitor and fast-auth flags.
 */
package com.DraleVik.remote.bean;

/**
 * The server's answer to a login. The state fields use 0 for on/yes: realNameState 0 verified,
 * visitorState 0 visitor mode, fastAuthState 0 fast auth, realNameCheck 0 the game checks real
 * names. realNameSkippable "1" lets the user skip the real-name page.
 */
public class LoginResult {

    private String userId;
    private String userCode;
    private String account;
    private String nickName;
    private String loginToken;
    private String appPackage;
    /**
     * An int state absent from the answer stays 0, which under the scheme above reads as on/yes.
     */
    private int realNameState;
    private int realNameCode;
    private int realNameCheck;
    /**
     * Unlike the int states this is text, so it must be compared as a string, and it is null when
     * the answer leaves it out.
     */
    private String realNameSkippable;
    private int visitorState;
    private int fastAuthState;
    private String fastAuthData;

    public String getUserId() {
        return userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getAccount() {
        return account;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public int getRealNameState() {
        return realNameState;
    }

    public int getRealNameCode() {
        return realNameCode;
    }

    public int getRealNameCheck() {
        return realNameCheck;
    }

    public String getRealNameSkippable() {
        return realNameSkippable;
    }

    public int getVisitorState() {
        return visitorState;
    }

    public int getFastAuthState() {
        return fastAuthState;
    }

    public String getFastAuthData() {
        return fastAuthData;
    }
}
