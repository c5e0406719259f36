// Stand-in for the tracking SDK's app-id helper (obfuscated b_2, not available): b(appId) names
// the app id the SDK's own log lines and default instance use.
package com.oplus.nearx.track.internal.utils;

public class b_2 {
    private static volatile long sDefaultAppId = 0L;

    public static void b(long appId) {
        sDefaultAppId = appId;
    }

    public static long a() {
        return sDefaultAppId;
    }
}
