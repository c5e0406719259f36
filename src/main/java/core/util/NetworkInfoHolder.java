/*
 * Static holder for one ConfigInfo that setNetworkInfo replaces; each getter reads it and falls
 * back to a default while it is null: Long.MAX_VALUE for the duration, an empty token as network
 * type, restricted true and connected false.
 */
package core.util;

import app.model.ConfigInfo;

public class NetworkInfoHolder {
    static ConfigInfo networkInfo;

    public static long getDurationMillis() {
        ConfigInfo configInfo = networkInfo;
        return configInfo != null ? configInfo.getTimeout() : Long.MAX_VALUE;
    }

    public static String getNetworkType() {
        ConfigInfo configInfo = networkInfo;
        return configInfo != null ? configInfo.getToken() : "";
    }

    public static boolean isRestricted() {
        ConfigInfo configInfo = networkInfo;
        if (configInfo != null) {
            return configInfo.isEnabled();
        }
        return true;
    }

    public static boolean isConnected() {
        ConfigInfo configInfo = networkInfo;
        return configInfo != null && configInfo.isSecure();
    }

    public static void setNetworkInfo(ConfigInfo configInfo) {
        networkInfo = configInfo;
    }
}
