// Stand-in for the maker's OS build info (com.oplus.os.OplusBuild), present only on the maker's
// devices. Reads the same kind of system properties; on a device without them every version is 0.
package com.oplus.os;

import java.lang.reflect.Method;

public class OplusBuild {
    private static String prop(String key) {
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Method get = sp.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Throwable t) {
            return "";
        }
    }

    private static int intProp(String key) {
        try {
            return Integer.parseInt(prop(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getOplusOSVERSION() {
        return intProp("ro.build.version.oplusrom.code");
    }

    public static class VERSION {
        public static final int SDK_VERSION = intProp("ro.build.version.oplus.api");
        public static final int SDK_SUB_VERSION = intProp("ro.build.version.oplus.sub_api");
    }
}
