/*
 * Static, process-wide settings with no synchronisation: the fields are plain public statics that
 * any class may write or read, and the getters return fixed strings. Values live only in memory,
 * and uninitialised fields start at the Java defaults (false, 0, null) on every launch until
 * something assigns them.
 */
package com.calnodor.aswef.identify.common;

/**
 * App-wide settings. LauncherActivity fills most of them from the remote config at start-up.
 */
public class AppConfig {

    public static String umengAppKey = "5f6a0ec8c2671c3c2aa39147";

    /**
     * True when ads are turned off for this session: no splash ad and no banners.
     */
    public static boolean adClosed;
    /**
     * 0 means ads download in popup mode.
     */
    public static int vacation;
    public static int meizuLimit;
    public static int baiduLimit;
    public static int meizuCount;
    public static int baiduCount;

    /**
     * Whether a network is connected; SdkInitializer keeps it current.
     */
    public static boolean networkConnected;

    private static String appName;
    private static String huaweiConfig;
    private static String vivoConfig;
    private static String xiaomiConfig;
    private static String oppoConfig;
    private static String threeConfig;

    /**
     * Key of this app's entry in the remote config ("1" would select the full config fetch).
     */
    public static String getConfigKey() {
        // Always returns the package name as a fixed string, so every build looks up the same
        // remote entry.
        return "com.calnodor.aswef.identify";
    }

    /**
     * Code id of the splash ad slot. An empty value turns ads off.
     */
    public static String getSplashCodeId() {
        // Always returns the same non-empty code id, so nothing on this path switches ads off.
        return "887300001";
    }

    public static void setAppName(String appName) {
        AppConfig.appName = appName;
    }

    public static void setHuaweiConfig(String huaweiConfig) {
        AppConfig.huaweiConfig = huaweiConfig;
    }

    public static void setVivoConfig(String vivoConfig) {
        AppConfig.vivoConfig = vivoConfig;
    }

    public static void setXiaomiConfig(String xiaomiConfig) {
        AppConfig.xiaomiConfig = xiaomiConfig;
    }

    public static void setOppoConfig(String oppoConfig) {
        AppConfig.oppoConfig = oppoConfig;
    }

    public static void setThreeConfig(String threeConfig) {
        AppConfig.threeConfig = threeConfig;
    }
}
