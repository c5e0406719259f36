// Stand-in for the ad-monitor tracking SDK's shared state (obfuscated cn.com.tordevel.mobile.tracking.api.b_2,
// not available): e holds the last network type per key, f the time it was recorded.
package cn.com.tordevel.mobile.tracking.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b_2 {
    public static final Map<String, String> e = new ConcurrentHashMap<>();
    public static final Map<String, Long> f = new ConcurrentHashMap<>();
}
