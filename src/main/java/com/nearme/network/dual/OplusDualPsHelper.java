/*
 * Calls an OlkManager service by reflection to query or change the dual PS cellular state. Each of
 * the three methods loads that class by name, gets its instance through getInstance(Context),
 * calls request(Bundle) with a "function" key naming the operation, and reads one int from the
 * returned Bundle. Nothing is cached, so every call repeats the reflective lookup. Where the class
 * does not exist, Class.forName throws, and each method catches this and returns its error code.
 */
package com.nearme.network.dual;

import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.nearme.network.util.LogUtility;

import java.lang.reflect.Method;

public class OplusDualPsHelper {

    /**
     * @return the isPrimaryCellular value, -1 if there is no result, -2 on error
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int isPrimaryCellularNetwork(Context context, Network network){

        // Stays -2 only when a step throws, because the null-reply and success paths return early.
        int result = -2;
        try {
            Class<?> olkManagerClazz = Class.forName("com.oplus.network.OlkManager");
            Method getInstanceMethod = olkManagerClazz.getMethod("getInstance", Context.class);
            getInstanceMethod.setAccessible(true);
            // getInstance is static, hence the null receiver.
            Object olkManagerInstance = getInstanceMethod.invoke(null, context);
            Method requestMethod = olkManagerClazz.getMethod("request", Bundle.class);
            requestMethod.setAccessible(true);
            Bundle params = new Bundle();
            params.putString("function", "isPrimaryCellularNetwork");
            // Network is Parcelable, so it can be placed in the Bundle.
            params.putParcelable("network", network);
            Bundle resultBundle = (Bundle) requestMethod.invoke(olkManagerInstance, params);

            if(resultBundle == null){
                LogUtility.warn("network_AndroidNetworkMonitor", "result is null");
                return -1;
            } else {
                // Bundle.getInt gives 0 when the key is absent, so a reply without
                // isPrimaryCellular reads as 0.
                result = resultBundle.getInt("isPrimaryCellular");
                LogUtility.warn("network_AndroidNetworkMonitor", "isPrimaryCellularNetwork : " + result + " # " + network);
                return result;
            }

        } catch (Exception e) {
            LogUtility.warn("network_AndroidNetworkMonitor", "isPrimaryCellularNetwork" + e);
        }

        return result;
    }


    /**
     * @return the result value, -1 on failure
     */
    public static int releaseDualPsNetwork(Context context){

        // Unlike isPrimaryCellularNetwork, a thrown exception and a null reply both give -1 here,
        // so the two cannot be told apart.
        int result = -1;
        try {
            Class<?> olkManagerClazz = Class.forName("com.oplus.network.OlkManager");
            Method getInstanceMethod = olkManagerClazz.getMethod("getInstance", Context.class);
            getInstanceMethod.setAccessible(true);
            Object olkManagerInstance = getInstanceMethod.invoke(null, context);
            Method requestMethod = olkManagerClazz.getMethod("request", Bundle.class);
            requestMethod.setAccessible(true);
            Bundle params = new Bundle();
            params.putString("function", "releaseDualPsNetwork");
            Bundle resultBundle = (Bundle) requestMethod.invoke(olkManagerInstance, params);

            if(resultBundle == null){
                LogUtility.warn("network_AndroidNetworkMonitor", "result is null");
                return -1;
            } else {
                // A reply with no result key reads as 0.
                result = resultBundle.getInt("result");
                LogUtility.warn("network_AndroidNetworkMonitor", "releaseDualPsNetwork result: " + result);
                return result;
            }
        } catch (Exception e) {
            LogUtility.warn("network_AndroidNetworkMonitor", "releaseDualPsNetwork" + e);
        }

        return result;
    }


    /**
     * @return the result value, -1 on failure
     */
    public static int requestDualPsNetwork(Context context){

        // Same reflective steps and return codes as releaseDualPsNetwork; only the function name
        // differs.
        int result = -1;
        try {
            Class<?> olkManagerClazz = Class.forName("com.oplus.network.OlkManager");
            Method getInstanceMethod = olkManagerClazz.getMethod("getInstance", Context.class);
            getInstanceMethod.setAccessible(true);
            Object olkManagerInstance = getInstanceMethod.invoke(null, context);
            Method requestMethod = olkManagerClazz.getMethod("request", Bundle.class);
            requestMethod.setAccessible(true);
            Bundle params = new Bundle();
            params.putString("function", "requestDualPsNetwork");
            Bundle resultBundle = (Bundle) requestMethod.invoke(olkManagerInstance, params);

            if(resultBundle == null){
                LogUtility.warn("network_AndroidNetworkMonitor", "result is null");
                return -1;
            } else {
                result = resultBundle.getInt("result");
                LogUtility.warn("network_AndroidNetworkMonitor", "requestDualPsNetwork result: " + result);
                return result;
            }
        } catch (Exception e) {
            LogUtility.warn("network_AndroidNetworkMonitor", "requestDualPsNetwork" + e);
        }

        return result;
    }

}
