/*
 * Keeps DNS records and failure counts per host in two static maps. Keys are the host string
 * joined with NetStateTracker's current getGslbKey value, so entries stored under one value are
 * not found under another. put ignores empty hosts and records without entries. recordFailure
 * counts failures, which isBlacklisted compares against 8. refresh marks a failure on the cached
 * record itself and resorts the public DNS servers if the record still has entries.
 */
package dns;

import android.text.TextUtils;

import app.dns3.DnsHostCache;
import app.network.monitor.NetStateTracker;
import com.nearme.network.util.LogUtility;
import dns2.PublicDnsManager;

import java.util.HashMap;

public class DnsCache {
    private static HashMap<String, DnsHostCache> cache = new HashMap<>();
    private static HashMap<String, Integer> failCounts = new HashMap<>();

    public DnsCache() {
    }

    public static synchronized void put(String ip, DnsHostCache record) {
        if (!TextUtils.isEmpty(ip) && record != null && record.hasRecords()) {
            cache.put(buildKey(ip), record);
        }

    }

    public static synchronized void recordFailure(String ip) {
        LogUtility.b("DNS", "cache fail host=" + ip);
        String key = buildKey(ip);
        if (failCounts.containsKey(key)) {
            failCounts.put(key, failCounts.get(key) + 1);
        } else {
            failCounts.put(key, 1);
        }

    }

    private static String buildKey(String ip) {
        return ip + NetStateTracker.getInstance().getGslbKey();
    }

    /**
     * Returns null both for an absent key and for one stored with a null value.
     */
    public static synchronized DnsHostCache get(String ip) {
        String key = buildKey(ip);
        return cache.containsKey(key) ? cache.get(key) : null;
    }

    /**
     * Takes the lock only for the lookup inside get.
     */
    public static void refresh(String ip) {
        DnsHostCache record = get(ip);
        if (record != null) {
            record.recordFailure();
            if (record.hasRecords()) {
                PublicDnsManager.resortServers();
            }

        }
    }

    public static synchronized boolean isBlacklisted(String ip) {
        String key = buildKey(ip);
        // A host becomes blacklisted on its ninth recorded failure: a count of 8 returns false and
        // 9 returns true.
        return failCounts.containsKey(key) && failCounts.get(key) > 8;
    }
}
