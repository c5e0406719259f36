/*
 * Static access to a NetworkStatus set by setNetworkChecker, reporting not connected and not
 * available while none is set, plus an IP-literal check.
 */
package core.util;

import network2.NetworkStatus;

import java.util.regex.Pattern;

public class NetworkUtil2 {

    private static NetworkStatus networkStatus;

    private static final Pattern IP_PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    public static boolean isNetworkConnected() {
        NetworkStatus status = networkStatus;
        return status != null && status.isAvailable();
    }

    public static boolean isNetworkAvailable() {
        NetworkStatus status = networkStatus;
        return status != null && status.isNetworkAvailable();
    }

    public static void setNetworkChecker(NetworkStatus status) {
        networkStatus = status;
    }

    public static boolean isIpAddress(String host) {
        return IP_PATTERN.matcher(host).matches();
    }
}
