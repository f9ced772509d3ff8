/*
 * Carries one server setting, autoCheck, filled by JSON parsing and exposed only through its
 * getter.
 */
package com.DraleVik.remote.bean;

/**
 * The game's account check at login: AutoCheck "" or "0" skips it.
 */
public class AccountConfig {

    private String autoCheck;

    public String getAutoCheck() {
        return autoCheck;
    }
}
