// Stand-in for the cloud-config SDK's log helper (com.heytap.nearx.cloudconfig.util.LogUtils, not
// available). Its calls take a tag and a message; the stand-in writes them all to logcat at debug level.
package com.heytap.nearx.cloudconfig.util;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void g(String tag, String msg) {
        Log.d(tag, msg);
    }
}
