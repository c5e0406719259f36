/*
 * Reports whether Conscrypt is available, logging before and after the check. Any Throwable,
 * including a Conscrypt class that cannot be loaded, is logged as a warning and yields false.
 */
package com.nearme.network.util;

import android.util.Log;

import org.conscrypt.Conscrypt;

public class ConscryptUtil {

    private static final String sTag = "network_conscrypt";

    public static boolean isConscryptAvailable() {
        try {
            Log.i(sTag, "init conscrypt");
            boolean available = Conscrypt.isAvailable();
            Log.i(sTag, "init conscrypt end");
            return available;
        } catch (Throwable e) {
            Log.w(sTag, "Conscrypt.isAvailable() error " + e.getMessage());
            return false;
        }
    }
}
