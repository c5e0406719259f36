// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): device brand checks (this machine is none of the maker's brands).
package com.heytap.upgrade.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtil {
    public static boolean isBrandO() {
        return "oppo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isBrandR() {
        return "realme".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isBrandP(Context context) {
        return "oneplus".equalsIgnoreCase(Build.BRAND);
    }
}
