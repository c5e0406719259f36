// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): the maker's OS version (0 = not the maker's OS).
package com.heytap.upgrade.util;

public class Util {
    public static int getBrandOSVersion() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            String v = (String) c.getMethod("get", String.class, String.class).invoke(null, "ro.build.version.oplusrom", "");
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.replaceAll("[^0-9].*$", ""));
        } catch (Throwable t) {
            return 0;
        }
    }
}
