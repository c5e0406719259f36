/*
 * Keeps one process-wide list of public DNS servers. Class initialization first tries to load the
 * list from a file cache. If nothing is found, it builds the list from four built-in servers and
 * sorts it. getServers hands out that same live list. resortServers sorts it again while holding
 * the list's monitor and writes it back under the key KEY_PUBLIC_DNS. The cache store is opened
 * once and then reused. Its name joins a fixed prefix with the environment's key suffix.
 */
package dns2;

import android.text.TextUtils;

import com.nearme.cache.CacheStore;
import com.nearme.network.dns.server.DnsServer;
import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;

import java.util.ArrayList;
import java.util.Collections;

import env.AppEnv;

public class PublicDnsManager {

    private static ArrayList<DnsServer> servers = null;
    private static CacheStore diskCache = null;

    private static void saveToDisk(ArrayList<DnsServer> servers) {
        CacheStore cacheStore = openDiskCache(diskCacheKey());
        if (null != cacheStore) {
            cacheStore.put("KEY_PUBLIC_DNS", servers);
        }
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<DnsServer> loadFromDisk() {
        CacheStore cacheStore = openDiskCache(diskCacheKey());
        if (null != cacheStore) {
            return (ArrayList<DnsServer>) cacheStore.get("KEY_PUBLIC_DNS");
        }
        return null;
    }

    /**
     * Returns null for an empty key, or when getting the file cache throws. The first store
     * obtained is kept in diskCache and returned on later calls whatever key is passed. It is
     * capped at 15 * 1024 * 1024 = 15,728,640 bytes.
     */
    private static CacheStore openDiskCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        CacheStore cache = null;
        try {
            if (diskCache == null) {
                diskCache = AppEnv.getCacheManager().getFileCache(key, 15 * 1024 * 1024, false, false);
            }
            cache = diskCache;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cache;
    }

    private static String diskCacheKey() {
        return "PUBLIC_DNS_SERVER_DISK_CACHE" + AppEnv.getKeySuffix();
    }

    static {
        servers = loadFromDisk();
        LogUtility.info("dns", "disk cache:" + servers);
        // A null load, whether from a missing entry or an unusable cache, falls back to the
        // built-in servers.
        if (servers == null) {
            DnsServer cn114Server = new DnsServer("114 DNS", "114.114.114.114", 53);
            DnsServer googleDnsServer = new DnsServer("Google DNS", "8.8.8.8", 53);
            DnsServer plDnsServerV1 = new DnsServer("PdoMo DNS 1", "101.132.183.99", 53);
            DnsServer plDnsServerV2 = new DnsServer("PdoMo DNS 2", "193.112.15.186", 53);

            servers = new ArrayList<DnsServer>();

            // Collections.sort is stable, so this insertion order still decides between servers
            // that compare as equal.
            if (NetAppUtil.isCdnFlagSet()) {
                servers.add(googleDnsServer);
                servers.add(cn114Server);
            } else {
                servers.add(cn114Server);
                servers.add(googleDnsServer);
            }

            servers.add(plDnsServerV1);
            servers.add(plDnsServerV2);

            Collections.sort(servers);
        }
    }

    public static ArrayList<DnsServer> getServers() {
        return servers;
    }

    public static void resortServers() {
        // The list object is never replaced after class initialization, so all callers of this
        // method share the same monitor.
        synchronized (servers) {
            Collections.sort(servers);
            saveToDisk(servers);
        }
    }
}
