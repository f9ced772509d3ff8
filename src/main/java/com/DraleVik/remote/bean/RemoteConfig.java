/*
 * Groups the two pre-login check settings nested in InitResult; either may be null when the init
 * answer leaves that object out.
 */
package com.DraleVik.remote.bean;

/**
 * The checks the server asks for before the login page opens.
 */
public class RemoteConfig {

    private AccountConfig accountConfig;
    private RealNameCheckResult realNameCheckResult;

    public AccountConfig getAccountConfig() {
        return accountConfig;
    }

    public RealNameCheckResult getRealNameCheckResult() {
        return realNameCheckResult;
    }
}
