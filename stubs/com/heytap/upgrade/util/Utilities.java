// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): small helpers.
package com.heytap.upgrade.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Utilities {
    public static boolean appExistByPkgName(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** PendingIntent flags: mutable from API 31 on, so the platform can add the session status */
    public static int transformFlag(int flags) {
        if (Build.VERSION.SDK_INT >= 31) {
            return flags | PendingIntent.FLAG_MUTABLE;
        }
        return flags;
    }
}
