/*
 * Read-only holder of the real-name check settings; an absent state parses as 0, the value that
 * asks the server.
 */
package com.DraleVik.remote.bean;

/**
 * The game's real-name check before login: state 0 asks the server with checkData first.
 */
public class RealNameCheckResult {

    private int state;
    private String checkData;

    public int getState() {
        return state;
    }

    public String getCheckData() {
        return checkData;
    }
}
