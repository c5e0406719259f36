/*
 * Answers whether the device has a usable network, and whether the active network is a mobile data
 * type, by querying ConnectivityManager through NetworkInfo. The no-argument forms read AppContext
 * outside their try blocks, so they throw IllegalAccessError when no context is set. Errors inside
 * the queries are logged and turned into false.
 */
package thor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

public class NetworkUtil2 {
    private static final Pattern ipPattern = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    public static boolean isMobileNetwork() {
        return isMobileNetwork(AppContext.getContext());
    }

    public static boolean isMobileNetwork(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            // No active network, or one that is not available, falls through to false. So does any
            // type outside the five mobile types listed, such as wifi.
            if (info != null && info.isAvailable()) {
                int type = info.getType();
                return type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN || type == ConnectivityManager.TYPE_MOBILE_MMS || type == ConnectivityManager.TYPE_MOBILE_HIPRI || type == ConnectivityManager.TYPE_MOBILE_SUPL;
            }
        } catch (Throwable e) {
            Logger2.logWarn("NetworkUtils", "isMobileNetWork failed:" + e.getMessage());
        }
        return false;
    }

    /** Connected (or connecting) on some network. */
    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(AppContext.getContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean hasNetwork = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                Logger2.logWarn("NetworkUtils", "couldn't get connectivity manager");
                return false;
            }

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            hasNetwork = (info != null && info.isConnectedOrConnecting() && info.isAvailable());
            // Only when the active network is missing or unusable does it scan every network. One
            // that is connected or connecting and also available is enough to return true.
            if (!hasNetwork) {
                NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
                if (infos != null) {
                    for (int i = 0; i < infos.length; i++) {
                        if (infos[i].isConnectedOrConnecting() && infos[i].isAvailable()) {
                            hasNetwork = true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger2.logWarn("NetworkUtils", "isNetworkAvailable failed:" + e.getMessage());
        }
        return hasNetwork;
    }

}
