// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): reflective calls of hidden platform methods; null when the method is not there.
package com.heytap.upgrade.util;

import java.lang.reflect.Method;

public class ReflectHelp {
    public static Object invoke(Object target, String method, Class<?>[] types, Object[] args) {
        try {
            Method m = target.getClass().getMethod(method, types == null ? new Class<?>[0] : types);
            m.setAccessible(true);
            return m.invoke(target, args == null ? new Object[0] : args);
        } catch (Throwable t) {
            return null;
        }
    }
}
