/*
 * Read-only holder for the data of the init answer, filled by Gson. It carries the polling and
 * online intervals, the real-name, skippable real-name and exit tip texts, whether app logging is
 * on, and the nested RemoteConfig of pre-login checks.
 */
package com.DraleVik.remote.bean;

/**
 * The server's answer to init: the game's settings.
 */
public class InitResult {

    private String message;
    private int pollingPeriod;
    private int onlineInterval;
    private String realNameTip;
    private String skippableRealNameTip;
    private String exitTip;
    private boolean appLog;
    /**
     * Null when the answer has no remoteConfig object, since Gson leaves absent object fields
     * unset.
     */
    private RemoteConfig remoteConfig;

    public String getMessage() {
        return message;
    }

    public int getPollingPeriod() {
        return pollingPeriod;
    }

    public int getOnlineInterval() {
        return onlineInterval;
    }

    public String getRealNameTip() {
        return realNameTip;
    }

    public String getSkippableRealNameTip() {
        return skippableRealNameTip;
    }

    public String getExitTip() {
        return exitTip;
    }

    public boolean isAppLog() {
        return appLog;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }
}
