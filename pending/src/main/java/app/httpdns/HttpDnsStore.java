/*
 * Holds process-wide lookup tables in static concurrent maps: one host mapped to its last IP, and
 * one list of domains recorded per IP by Route when it rewrites a request. getHostList turns the
 * host table into HostIp objects.
 */
package app.httpdns;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import gslb.HostIp;

public class HttpDnsStore {
    private static Map<String, String> hostIpMap = new ConcurrentHashMap<>();
    private static Map<String, List<String>> domainIpsMap = new ConcurrentHashMap<>();

    /**
     * Returns the stored list itself, or null when nothing is stored under the given key.
     */
    public static List<String> getIpsForDomain(String domain) {
        return domainIpsMap.get(domain);
    }

    /**
     * 从hostIpMap中解析出HostList。
     *
     * @return List<HostIp>
     */
    public static List<HostIp> getHostList() {
        // Pairs with an empty host or IP are skipped; an empty table gives an empty list, and any
        // Throwable gives null.
        try {
            List<HostIp> hostList = new ArrayList<>();
            for (Map.Entry<String, String> entry : hostIpMap.entrySet()) {
                String host = entry.getKey();
                String ip = entry.getValue();
                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
                    HostIp hostIp = new HostIp();
                    hostIp.setHost(host);
                    hostIp.setIp(ip);
                    hostList.add(hostIp);
                }
            }
            return hostList;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据给出的host和ip保存到hostIpMap。
     */
    public static void putHostIp(String host, String ip) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
            // A later call for the same host replaces the earlier IP.
            hostIpMap.put(host, ip);
        }
    }

    /**
     * 以ip为key，把domain加入对应的列表（不重复）。
     */
    public static void addIpForDomain(String ip, String domain) {
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(domain)) {
            // The containsKey check and the put are separate steps; the inner list is a plain
            // ArrayList, and contains keeps each domain once per IP.
            if (domainIpsMap.containsKey(ip)) {
                List<String> ips = domainIpsMap.get(ip);
                if (!ips.contains(domain)) {
                    ips.add(domain);
                }
            } else {
                List<String> ips = new ArrayList<>();
                ips.add(domain);
                domainIpsMap.put(ip, ips);
            }
        }
    }
}
