/*
 * Keeps HTTP DNS answers per network key in two layers: an in-memory host map for the current
 * network and one lazily opened file cache holding every key's saved result, a default host list
 * and a single default-domain entry. saveDnsResult rebuilds both layers from a server answer.
 * getDnsInfo reloads the memory map from the file when the map is empty, then falls back to the
 * default list and the default-domain entry. handleIpFail moves an IP that hit its failure limit
 * to the end of its host's list. A network change empties the memory map, cancels queries and
 * posts a refresh to a private handler thread. All cache work runs under hLock.
 */
package app.httpdns;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.nearme.cache.CacheManager;
import com.nearme.cache.CacheStore;
import com.nearme.cache.PlatformCache;
import com.nearme.network.httpdns.entity.DnsInfoLocal;
import com.nearme.network.httpdns.entity.DnsResultLocal;
import com.nearme.network.httpdns.entity.HttpDnsResponse;
import com.nearme.network.httpdns.entity.IpInfoLocal;
import com.nearme.network.util.LogUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.monitor.NetStateTracker;
import env.AppEnv;
import gslb.DnsInfo;
import gslb.DnsResult;
import netinfo.NetInfo;

@SuppressWarnings("rawtypes")
public class HttpDnsPool implements NetStateTracker.NetStateListener {
    /**
     * Holds entries of the current network key only, keyed by host. getDnsInfo reloads it from the
     * file cache only when it is empty, so clearing it is how a network change or a new save
     * forces a reload.
     */
    Map<String, DnsInfoLocal> dnsInfoMap = new HashMap<>();

    /**
     * Created on first use by getFileCache2 and set back to null by clearAllCache; every shown
     * caller touches it while holding hLock.
     */
    CacheStore hFileCache = null;
    /**
     * Guards dnsInfoMap, hFileCache and the compound file-cache reads and writes made by this
     * class's methods.
     */
    final Object hLock = new Object();
    CacheManager hCacheManager = null;
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Appending the environment name keeps each environment's data in its own file cache.
     */
    public static String getCacheKey() {
        return "cache_gslb" + AppEnv.getEnvName();
    }

    /**
     * The handler thread is started before registering, so a network-change callback arriving at
     * once can already post a refresh.
     */
    public HttpDnsPool(Context context) {
        hCacheManager = AppEnv.getCacheManager();
        startHandlerThread();
        NetStateTracker.getInstance().addListener(this);
    }

    private void startHandlerThread() {
        handlerThread = new HandlerThread("HttpDnsThread");
        handlerThread.start();
        // The handler is bound to the new thread's looper, so refreshes run there and not on the
        // thread that posted them.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 10000: 刷新 httpdns
                if (msg.what == 10000) {
                    // arg1 carries the refresh type passed to postRefresh; onNetworkChanged passes
                    // 1.
                    HttpDnsManager.getInstance().refresh(msg.arg1);
                }
            }
        };
    }

    /**
     * @see NetStateTracker.NetStateListener#onNetworkChanged()
     */
    @Override
    public void onNetworkChanged() {
        synchronized (hLock) {
            // Because getDnsInfo reloads only when the map is empty, this makes the next lookup
            // read the file entry of the new network's key.
            dnsInfoMap.clear(); // 要重新检查一次。
        }
        // Queries started on the old network are cancelled before a fresh refresh is queued.
        HttpDnsManager.getInstance().cancelQueries();

        postRefresh(1);
    }

    public void postRefresh(int type) {
        // Posts only when no refresh is pending: three calls in a row queue one message, and that
        // message keeps the type of the first call.
        if (!handler.hasMessages(10000)) {
            Message msg = handler.obtainMessage();
            msg.what = 10000;
            msg.arg1 = type;
            handler.sendMessage(msg);
        }
    }

    /**
     * Holds both this object's monitor and hLock, so it cannot overlap another clearAllCache or
     * any hLock section.
     */
    public synchronized void clearAllCache() {
        synchronized (hLock) {
            long startClear = System.currentTimeMillis();
            CacheStore cacheData = getFileCache2(getCacheKey());

            if (cacheData != null) {
                try {
                    ((PlatformCache) cacheData).getCache().clear();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            dnsInfoMap.clear();
            hCacheManager.removeFileCaches(getCacheKey());//由于内部保持了一个实例，所以......置空，从新创建啊
            // The next getFileCache2 call then opens a fresh store in place of the one removed.
            hFileCache = null;
            LogUtility.info("httpdns", "HttpDnsPool::clearAllCache@" + (System.currentTimeMillis() - startClear));
        }

    }

    /**
     * 根据Domain获取IP
     */
    public DnsInfoLocal getDnsInfo(String domain) {
        synchronized (hLock) {
            // Without a network key there is no file entry to read, so the lookup fails with null.
            String key = NetStateTracker.getInstance().getGslbKey();
            if (TextUtils.isEmpty(key)) {
                LogUtility.info("httpdns", "HttpDnsPool::get fail#" + "ERROR:UNKNOWN NET SSID!!!");
                return null;
            }
            long dStart = System.currentTimeMillis();
            DnsInfoLocal dnsCache = null;
            CacheStore gc = getFileCache2(getCacheKey());
            // The reload is keyed by the current network key, and entries whose isValid returns
            // false are left out.
            if (dnsInfoMap.isEmpty()) { // 重新从文件中读取
                LogUtility.info("httpdns", "HttpDnsPool::load file cache for ssid#" + key);
                DnsResultLocal result;
                if (gc != null && (result = (DnsResultLocal) gc.get(key)) != null) {
                    if (result.dnsInfoMap != null && result.dnsInfoMap.size() > 0) { // 先加载到内存。
                        for (Map.Entry<String, DnsInfoLocal> entry : result.dnsInfoMap.entrySet()) {
                            if (entry != null && !TextUtils.isEmpty(entry.getKey())) {
                                String host = entry.getKey();
                                DnsInfoLocal dnsInfo = entry.getValue();
                                if (dnsInfo != null && dnsInfo.isValid()) {
                                    dnsInfoMap.put(host, dnsInfo);
                                }
                            }
                        }
                    }
                }
            }
            boolean isDefault = false;
            // The default list is consulted only when the memory map is empty; a non-empty map
            // that lacks the domain gives no default.
            if (!dnsInfoMap.isEmpty()) {
                if (dnsInfoMap.containsKey(domain)) {
                    DnsInfoLocal dnsInfo = dnsInfoMap.get(domain);
                    if (dnsInfo != null && dnsInfo.isValid()) {
                        dnsCache = dnsInfo;
                    }
                }
            } else if (gc != null) {
                //尝试取默认List
                Map<String, DnsInfoLocal> defaultDnsInfoMap = (Map<String, DnsInfoLocal>) gc.get("key_default_gslb_cache");
                if (defaultDnsInfoMap != null && !defaultDnsInfoMap.isEmpty()) {
                    DnsInfoLocal dnsInfo = defaultDnsInfoMap.get(domain);
                    if (dnsInfo != null && dnsInfo.isValid()) {
                        dnsCache = dnsInfo;
                        isDefault = true;
                    }
                }
            }

            // Last fallback, for the default domain only: the single stored entry is returned
            // without an isValid check, and isDefault stays false.
            if (dnsCache == null && gc != null && RemoteConfig.DEFAULT_DOMAIN.equals(domain)) {
                dnsCache = (DnsInfoLocal) gc.get("key_default_gslb_dns_cache");
            }

            if (dnsCache != null) {
                LogUtility.info(
                        "httpdns",
                        "HttpDnsPool::get dnsCache isDefault: " + " " + isDefault + " " + "ssid:" + key + "#" + domain + "#" + dnsCache + "#"
                                + (System.currentTimeMillis() - dStart));

            }
            return dnsCache;
        }

    }

    /**
     * Opens one 15 MB store (15 * 1024 * 1024 = 15,728,640 bytes). Once it exists, the key
     * argument no longer matters. An empty key or a failure while opening gives null.
     */
    public CacheStore getFileCache2(String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                if (hFileCache == null) {
                    hFileCache = hCacheManager.getFileCache(key, 15 * 1024 * 1024, false, false);
                }
                return hFileCache;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Counts a failure on the given IP and reorders only the copy held in the memory map; nothing
     * happens when the map has no entry for the IP's domain or that entry has no IPs.
     */
    public void handleIpFail(IpInfoLocal ipInfoLocal) {
        synchronized (hLock) {
            String key = NetStateTracker.getInstance().getGslbKey();
            if (ipInfoLocal != null && !TextUtils.isEmpty(ipInfoLocal.ip)) {
                if (TextUtils.isEmpty(key)) {
                    LogUtility.info("httpdns", "HttpDnsPool::handleIpFail@" + "ERROR:UNKNOWN NET SSID!!!");
                    return;
                }
                ipInfoLocal.failCount++;
                DnsInfoLocal dnsInfoLocal = dnsInfoMap.get(ipInfoLocal.domain);
                if (dnsInfoLocal != null && dnsInfoLocal.ipList != null && dnsInfoLocal.ipList.size() > 0) {
                    // Other IPs keep their order. The failed IP stays in place below its limit. At
                    // the limit it is reset and appended, so [A, B, C] with A at maxFailCount 3
                    // becomes [B, C, A] with A's count at 0.
                    List<IpInfoLocal> nextIpList = new ArrayList<>();
                    for (IpInfoLocal ipInfoItem : dnsInfoLocal.ipList) { // 连接不过去，失败的话。
                        if (ipInfoLocal.equals(ipInfoItem)) {
                            if (ipInfoLocal.failCount < ipInfoLocal.maxFailCount) {
                                nextIpList.add(ipInfoLocal);
                            }
                        } else {
                            nextIpList.add(ipInfoItem);
                        }
                    }
                    if (ipInfoLocal.failCount >= ipInfoLocal.maxFailCount) {
                        LogUtility.warn("network", "ip " + ipInfoLocal + " fail reach max!");
                        ipInfoLocal.failCount = 0; // 重置计数，放到列表末尾
                        // This append happens even if the IP was not in the list, which adds it at
                        // the end.
                        nextIpList.add(ipInfoLocal);
                    }
                    dnsInfoLocal.ipList = nextIpList;
                    dnsInfoMap.put(ipInfoLocal.domain, dnsInfoLocal);

                    // The file entry is overwritten only when the stored result for the current
                    // key already lists this domain.
                    CacheStore gc = getFileCache2(getCacheKey());
                    if (gc != null) {
                        DnsResultLocal result;
                        if (gc != null && (result = (DnsResultLocal) gc.get(key)) != null) {
                            if (result != null && result.dnsInfoMap.containsKey(ipInfoLocal.domain)) {
                                result.dnsInfoMap.put(ipInfoLocal.domain, dnsInfoLocal);
                                gc.put(key, result);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Takes the key directly, not the current network key. Example: with updateInterval 6 h the
     * cache is fresh below 5 h of age; a zero or future recvTime counts as stale.
     */
    public boolean isCacheFresh(String ssid) {
        synchronized (hLock) {
            long mctime = System.currentTimeMillis();
            CacheStore gc = getFileCache2(getCacheKey());
            DnsResultLocal result;
            if (gc != null && (result = (DnsResultLocal) gc.get(ssid)) != null) {
                if (result.recvTime > 0 && result.recvTime < mctime) {
                    long timeDiff = mctime - result.recvTime;
                    // With updateInterval at or below one hour, the limit is zero or negative and
                    // the cache never counts as fresh.
                    return timeDiff < (result.updateInterval - 3600 * 1000);
                }
            }
            return false;
        }
    }

    /**
     * True when the current key's entry is younger than updateInterval plus lastIpInterval, e.g. 6
     * h + 2 h gives an 8 h window.
     */
    public boolean hasValidCache() {
        synchronized (hLock) {
            String key = NetStateTracker.getInstance().getGslbKey();
            if (TextUtils.isEmpty(key)) {
                LogUtility.info("httpdns", "HttpDnsPool::put@" + "ERROR:UNKNOWN NET SSID!!!");
                return false;
            }
            CacheStore gc = getFileCache2(getCacheKey());
            DnsResultLocal result;
            if (gc != null) {
                if ((result = (DnsResultLocal) gc.get(key)) !=
                        null && result.recvTime > 0 && System.currentTimeMillis() - result.recvTime < result.updateInterval + result.lastIpInterval) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Any early return here (null response, no key, null result or non-zero code) leaves both
     * cache layers untouched.
     */
    public void saveDnsResult(HttpDnsResponse httpDnsResponse) {
        synchronized (hLock) {
            if (null == httpDnsResponse) {
                LogUtility.info("httpdns", "HttpDnsPool::saveDnsResult" + " error@httpDnsResponse is null!!!");
                return;
            }

            DnsResult result = httpDnsResponse.getDnsResult();

            String key = NetStateTracker.getInstance().getGslbKey();
            // A key sent by the server takes precedence over the locally derived network key.
            if (!TextUtils.isEmpty(httpDnsResponse.getGslbKey())) {
                key = httpDnsResponse.getGslbKey();
                LogUtility.info("httpdns", "HttpDnsPool::saveDnsResult" + ":ssid replace gslbKey," + "ssid -> " + key);
            }

            if (TextUtils.isEmpty(key)) {
                LogUtility.info("httpdns", "HttpDnsPool::saveDnsResult" + " error@" + "UNKNOWN NET SSID!!!");
                return;
            }
            if (result == null || result.getCode() != 0) {
                LogUtility.info(
                        "httpdns",
                        "HttpDnsPool::saveDnsResult" + " error@" + (result == null ? "result null" : result.getCode()) + " " + "ssid:" + key);
                return;
            }
            long mstart = System.currentTimeMillis();
            CacheStore gc = getFileCache2(getCacheKey());
            // Old data for this key and the old default list are erased before rebuilding, so an
            // answer with an empty host list leaves this key with no entries.
            if (gc != null) {
                gc.put(key, null);
                gc.put("key_default_gslb_cache", null);
            }
            dnsInfoMap.clear();

            long start = System.currentTimeMillis();

            if (result.getDnsInfoList() != null && result.getDnsInfoList().size() > 0) {
                DnsResultLocal dnsResultLocal = new DnsResultLocal();
                for (DnsInfo dnsInfo : result.getDnsInfoList()) {
                    DnsInfoLocal dnsInfoLocal = DnsInfoLocal.fromDnsInfo(dnsInfo, start);
                    dnsInfoMap.put(dnsInfo.getHost(), dnsInfoLocal);
                    dnsResultLocal.dnsInfoMap.put(dnsInfo.getHost(), dnsInfoLocal);
                    // Each pass overwrites the intervals, so the saved result carries the values
                    // of the last host in the list; all hosts share the same receive time.
                    dnsResultLocal.lastIpInterval = dnsInfoLocal.lastIpInterval;
                    dnsResultLocal.updateInterval = dnsInfoLocal.updateInterval;
                    dnsResultLocal.keepTime = dnsInfoLocal.keepTime;
                    dnsResultLocal.recvTime = start;
                }
                if (gc != null) {
                    gc.put(key, dnsResultLocal);
                    if (!TextUtils.isEmpty(httpDnsResponse.getGslbKey())) {
                        // Records which key the server chose; stored only when the server sent
                        // one.
                        gc.put("TAP-GSLB-KEY", key);
                    }
                }
                NetInfo aNetInfo = null;
                if ((aNetInfo = NetStateTracker.getInstance().getNetInfo()) != null) {
                    // The tracked network info takes the key the result was saved under.
                    aNetInfo.setSsid(key);
                }
                LogUtility.info("httpdns", "HttpDnsPool::saveDnsResult" + " " + "ssid:" + key + " result: " + dnsResultLocal.toString());
            }
            if (result.getDefaultDnsInfoList() != null && result.getDefaultDnsInfoList().size() > 0) {
                Map<String, DnsInfoLocal> defDnsInfoMap = new HashMap<>();
                for (DnsInfo dnsInfo : result.getDefaultDnsInfoList()) {
                    DnsInfoLocal dnsInfoLocal = DnsInfoLocal.fromDnsInfo(dnsInfo, start);
                    defDnsInfoMap.put(dnsInfo.getHost(), dnsInfoLocal);
                }
                // 单独存一份默认的数据
                if (gc != null) {
                    gc.put("key_default_gslb_cache", defDnsInfoMap);
                }
                // The default-domain entry is not erased above, so an earlier one survives when
                // the new default list lacks that domain.
                if (gc != null && defDnsInfoMap.get(RemoteConfig.DEFAULT_DOMAIN) != null) {
                    gc.put("key_default_gslb_dns_cache", defDnsInfoMap.get(RemoteConfig.DEFAULT_DOMAIN));
                }
                LogUtility.info("httpdns", "HttpDnsPool::saveDnsResult" + " default result: " + DnsResultLocal.formatDnsInfoMap(defDnsInfoMap));
            }
        }
    }
}
