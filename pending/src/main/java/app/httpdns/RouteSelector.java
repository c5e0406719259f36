/*
 * Keeps one ordered list of resolved addresses per network request and hands them out one at a
 * time for connection attempts. forRequest returns the selector cached for a request in a static
 * map, creating it under the map's lock, and release removes it. Creating a selector resolves the
 * URL's host through the HTTP DNS manager right away. nextRoute moves a cursor forward and records
 * the address it returned, which getCurrentIp then reports. reinit resolves again, can use default
 * DNS and drop one failing IP, and appends the results without moving the cursor back.
 */
package app.httpdns;

import android.text.TextUtils;

import com.nearme.network.httpdns.entity.IpInfoLocal;
import com.nearme.network.internal.Request;
import com.nearme.network.util.LogUtility;

import app.idc.IdcResolver;
import app.netutil.NetUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteSelector {

    /**
     * Entries stay until release is called for the same request, so repeated forRequest calls
     * share one cursor position.
     */
    private static Map<Request, RouteSelector> selectorCache = new HashMap<>();
    private static HttpDnsManager httpDnsManager = HttpDnsManager.getInstance();
    private Request request;
    /**
     * The candidate addresses in the order they are tried; each resolution pass appends its
     * results behind any earlier entries.
     */
    private List<IpInfoLocal> ipInfos = new ArrayList<>();
    /**
     * Only ever increases, so each list entry is returned at most once, and entries appended by
     * reinit come after the earlier ones.
     */
    private int nextIndex = 0;
    /**
     * The address nextRoute last handed out; it becomes null once the list runs out.
     */
    private IpInfoLocal currentIp;

    /**
     * The constructor resolves the host, so for a new request the DNS work runs while forRequest
     * holds the cache lock.
     */
    private RouteSelector(Request source) {
        request = source;
        initRoutes(false, null);
    }

    /**
     * A null request gives null. Otherwise the lookup and the insert both happen under the map's
     * lock, so concurrent callers for one request get the same instance.
     */
    public static RouteSelector forRequest(Request source) {
        if (source == null) {
            return null;
        }
        RouteSelector selector = null;
        synchronized (selectorCache) {
            selector = selectorCache.get(source);
            if (selector == null) {
                selector = new RouteSelector(source);
                selectorCache.put(source, selector);
            }
        }
        return selector;
    }

    private boolean hasNextIp() {
        return nextIndex < ipInfos.size();
    }

    /**
     * Appends nothing when the host is already an IP literal or resolution gives null. A malformed
     * URL or an unknown host is printed and leaves the list as it was. Example: resolved [A in
     * idc1, B in idc2] with preferred idc idc2 appends B and then A.
     */
    private void initRoutes(boolean isDefaultDNS, String errorIp) {
        try {
            URL url = new URL(request.getUrl());
            String host = url.getHost();
            if (NetUtils.isIpAddress(host)) {
                return;
            }
            // This local list shadows the field; only the uses written with "this." change the
            // selector's own list.
            List<IpInfoLocal> ipInfos = httpDnsManager.resolveIps(host, isDefaultDNS);
            if (!TextUtils.isEmpty(errorIp) && ipInfos != null) {
                for (IpInfoLocal ipInfo : ipInfos) {
                    if (errorIp.equals(ipInfo.ip)) {
                        ipInfos.remove(ipInfo);
                        // Only the first entry with the failing IP is removed, and the break
                        // leaves the loop before the iterator goes on over the changed list.
                        break;
                    }
                }
            }
            LogUtility.info("httpdns", "RouteSelector init, host: " + host + ", addresses: " + ipInfos);
            if (ipInfos != null) {
                // an address in the host's preferred IDC is tried first
                String idc = IdcResolver.getInstance().resolveIdc(url.getHost());
                IpInfoLocal target = null;
                if (!TextUtils.isEmpty(idc)) {
                    for (IpInfoLocal ipInfo : ipInfos) {
                        if (idc.equals(ipInfo.idc)) {
                            target = ipInfo;
                            break;
                        }

                    }
                    // Only the first address whose idc matches is moved ahead; every other address
                    // keeps the order the resolver gave.
                    if (target != null) {
                        ipInfos.remove(target);
                        this.ipInfos.add(target);
                    }
                }
                this.ipInfos.addAll(ipInfos);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives null once the cursor has passed the last entry, and the cursor then stays where it is.
     */
    private IpInfoLocal nextIp() {
        if (hasNextIp()) {
            return ipInfos.get(nextIndex++);
        }
        return null;
    }

    /**
     * After this, the next forRequest for the same request builds a new selector and resolves the
     * host again.
     */
    public static void release(Request source) {
        if (source == null) {
            return;
        }
        synchronized (selectorCache) {
            if (selectorCache.containsKey(source)) {
                selectorCache.remove(source);
            }
        }
    }

    /**
     * A hostname matches only when it equals the domain of the first entry. An IP-literal host
     * matches when it equals any entry's ip. Example: entries with domain d and ips p1 and p2
     * accept a URL with host d or p2, and reject host e.
     */
    public boolean canHandle(String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtility.warn("network", "RouteSelector can not handle url : " + url);
            return false;
        }
        String host = null;
        try {
            URL urlEntity = new URL(url);
            host = urlEntity.getHost();
        } catch (MalformedURLException e) {
            LogUtility.warn("network", "RouteSelector can not handle Malformed url : " + url);
            return false;
        }
        if (TextUtils.isEmpty(host)) {
            LogUtility.warn("network", "RouteSelector can not find host for url : " + url);
            return false;
        }
        if (ipInfos.isEmpty()) {
            LogUtility.warn("network", "RouteSelector mIpInfos is empty for url : " + url);
            return false;
        }
        if (!NetUtils.isIpAddress(host)) {
            return host.equals(ipInfos.get(0).domain);
        }
        for (IpInfoLocal info : ipInfos) {
            if (host.equals(info.ip)) {
                return true;
            }
        }
        return false;
    }

    public IpInfoLocal getCurrentIp() {
        return currentIp;
    }

    /**
     * When the list is used up this returns null and also clears currentIp.
     */
    public RouteInfo nextRoute() {
        IpInfoLocal ipInfoLocal = nextIp();
        currentIp = ipInfoLocal;
        return ipInfoLocal != null ? new RouteInfo(ipInfoLocal) : null;
    }

    /**
     * Example: with two addresses already used the cursor is at 2, so after reinit appends C the
     * next nextRoute returns C.
     */
    public void reinit(boolean isDefaultDNS, String errorIp) {
        LogUtility.debug("httpdns", "reInit RouteSelector, use default httpdns:" + isDefaultDNS
                + ", localDns error ip: " + errorIp);
        initRoutes(isDefaultDNS, errorIp);
    }
}
