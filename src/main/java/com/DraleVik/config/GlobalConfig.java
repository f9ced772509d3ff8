/*
 * Static fields shared across the SDK with no locking. Each starts as an empty string, false or 0
 * until its step assigns it, so code that reads a field before that step has run sees the default,
 * not null.
 */
package com.DraleVik.config;

/**
 * The SDK's settings and session state, one field per value. The manifest fills appKey and
 * serverUrl, init fills the game's values from the server, login fills the user's.
 */
public class GlobalConfig {

    // 清单 meta-data
    public static String appKey = "";
    public static String serverUrl = "";

    // init
    public static String gameId = "";
    public static String channel = "";
    /**
     * Seconds between session checks; LoginSession keeps no watch when this is 0 or less, so the
     * default of 0 turns the check off.
     */
    public static int pollingPeriod = 0;
    public static int onlineIntervalMinutes = 0;
    public static String realNameTip = "";
    public static String skippableRealNameTip = "";
    public static String exitTip = "";
    public static boolean appLogEnabled = false;

    // 远程配置
    public static String tapTapAppId = "";
    public static String tapTapUpdateVersionCode = "";
    public static String tapTapUpdateWebsite = "";
    public static String tapTapLocal = "";
    public static String tapTapSite = "";
    public static boolean topOnDebug = false;
    public static String deathVersionCode = "";
    public static String sha1Salt = "";
    public static boolean notFormal = false;

    // 登录
    public static boolean loginSucceeded = false;
    public static boolean hasLoggedOut = false;
    public static boolean visitorCheckShown = false;
    public static boolean realNameVerified = false;
    public static boolean visitorEnabled = false;
    public static boolean fastAuthEnabled = false;
    public static String fastAuthData = "";
    public static String account = "";
    public static String userCode = "";
    public static String userId = "";
    public static String appPackage = "";
    public static boolean realNameRequired = false;
    public static boolean realNameSkippable = false;

    // 设备标识
    public static String oaidSupport = "";
    /**
     * DataCollector reports this value as it stands, so it sends an empty string until an id has
     * been stored here.
     */
    public static String oaid = "";
    public static String vaid = "";
    public static String aaid = "";

    public static boolean debugMode = false;
}
