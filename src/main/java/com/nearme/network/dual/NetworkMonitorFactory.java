/*
 * Chooses the AndroidNetworkMonitor implementation. When NetAppUtil's self flag is set, it tries
 * to construct a named subclass reflectively with the Context. Otherwise, or if that yields
 * nothing, it builds a plain AndroidNetworkMonitor, so create never returns null.
 */
package com.nearme.network.dual;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nearme.network.util.NetAppUtil;
import com.nearme.network.util.ReflectHelp;

public class NetworkMonitorFactory {

    @NonNull
    static AndroidNetworkMonitor create(Context context) {
        AndroidNetworkMonitor monitor = null;

        if (NetAppUtil.isSelfFlagSet()) {
            monitor = createReflectedMonitor(context);
        }

        return null != monitor ? monitor : new AndroidNetworkMonitor(context);
    }

    @Nullable
    private static AndroidNetworkMonitor createReflectedMonitor(Context context) {
        try {
            AndroidNetworkMonitor monitor = (AndroidNetworkMonitor) ReflectHelp.newInstance(
                    "com.market.exp.network.dua.TapHttpAndroidNetworkMonitor", new Class<?>[]{Context.class}, new Object[]{context});
            if (null != monitor) {
                return monitor;
            }
        } catch (Exception e) {
            // expect exception if class not found
        }
        return null;
    }


}
