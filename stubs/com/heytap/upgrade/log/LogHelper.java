// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): its log.
package com.heytap.upgrade.log;

import android.util.Log;

public class LogHelper {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
