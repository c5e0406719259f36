/*
 * Helpers that collect per-request network measurements and turn them into statistics events. A
 * MonitorItem is attached to a request under the key "NET_MONITOR_ITEM" through putItem and read
 * back through getExtra, so createItem, getOrCreateItem and getMonitorItem all share that one
 * slot. shouldMonitor decides whether a request gets that treatment at all. report flattens a
 * batch of items, the network description, the static clientIp kept current by refreshClientIp,
 * and the error into a string map sent through StatUtil. The remaining static methods read URLs,
 * hosts, retry counts and sequence numbers back out of a request so callers can fill those fields.
 */
package app.network.monitor;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.nearme.network.internal.Request;
import com.nearme.network.monitor.NetError;
import com.nearme.network.util.DeviceUtil;
import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;
import com.nearme.network.util.StatUtil;
import com.nearme.okhttp3.p_2;
import com.nearme.okhttp3.w_2;
import com.nearme.okhttp3.y_2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.network.config.AppEnv;

public class NetMonitor {
    /**
     * Starts at -1 so the first nextSeq call takes the seeding branch; once positive it is only
     * ever incremented.
     */
    private static AtomicLong requestSeq = new AtomicLong(-1);
    /**
     * Shared by every report call; it stays empty until refreshClientIp sees a non-empty value.
     */
    public static String clientIp = "";

    /**
     * Builds one statistics event for a finished request. The url goes in without its query
     * string, and rslt is 0 for success and -1 otherwise. detail joins each item's toLogString
     * with "&&", so two items give "A&&B" with detailCnt "2"; a null or empty list gives an empty
     * detail and count 0. The map is always built, but the event is only sent when
     * NetAppUtil.isPrivateEnabled() is true.
     */
    public static void report(String url, long requestNumber, long cTime,
                              boolean isSuccess, long daoShuTime, Throwable throwable,
                              ArrayList<MonitorItem> items, String netType, String netDetail, int netStatus) {
        Map<String, String> statisticMap = new HashMap<>();
        statisticMap.put("name", "3002");
        statisticMap.put("url", stripQuery(url));
        statisticMap.put("seq", String.valueOf(requestNumber));
        statisticMap.put("rslt", String.valueOf(isSuccess ? 0 : -1));
        statisticMap.put("cost", String.valueOf(daoShuTime));
        statisticMap.put("osver", String.valueOf(DeviceUtil.getSdkInt()));
        statisticMap.put("colos", String.valueOf(DeviceUtil.getLegacyOsVersion()));
        statisticMap.put("net", netType);
        statisticMap.put("apn", netDetail);
        statisticMap.put("sts", String.valueOf(netStatus));
        statisticMap.put("ctime", String.valueOf(cTime));
        statisticMap.put("clientip", clientIp);
        StringBuilder detailString = new StringBuilder();
        if (null != items && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                MonitorItem ol = items.get(i);
                if (i > 0) {
                    detailString.append("&&");
                }
                detailString.append(ol.toLogString());
            }
        }
        statisticMap.put("detailCnt", String.valueOf(null != items ? items.size() : 0));
        statisticMap.put("detail", detailString.toString());
        statisticMap.put("error", NetError.getErrorFromException(throwable, false));
        if (NetAppUtil.isPrivateEnabled()) {
            StatUtil.reportEvent("2014", "3002", System.currentTimeMillis(), statisticMap);
        }
    }

    /**
     * Always stores a fresh item, replacing any item already on the request; getOrCreateItem keeps
     * an existing one. When putItem's checks fail, nothing is stored and the returned item is
     * attached to nothing.
     */
    public static MonitorItem createItem(w_2 request) {
        MonitorItem item = new MonitorItem();
        putItem(request, "NET_MONITOR_ITEM", item);
        return item;
    }

    /**
     * Hands out client sequence numbers. The first call seeds from the clock and picks a start in
     * 10000..29999: nextInt(30000) gives 0..29999, and values under 10000 get 10000 added, so 4321
     * becomes 14321 while 22000 stays 22000. Later calls just increment, giving 14322, then 14323.
     * The method is synchronized so two first callers can't both seed and overwrite each other.
     */
    private static synchronized long nextSeq() {
        long randInt;

        if (requestSeq.get() > 0) {
            return requestSeq.incrementAndGet();
        }

        randInt = new Random(System.currentTimeMillis()).nextInt(30000);
        if (randInt < 0)
            randInt = randInt * (-1);
        if (randInt < 10000) {
            randInt = randInt + 10000;
        }

        requestSeq.set(randInt);
        return requestSeq.get();

    }

    /**
     * Returns the item already on the request, or stores a new one so that later lookups on the
     * same request see the same instance.
     */
    public static MonitorItem getOrCreateItem(w_2 request) {
        MonitorItem item = getMonitorItem(request);
        if (item == null) {
            item = new MonitorItem();
            putItem(request, "NET_MONITOR_ITEM", item);
        }
        return item;
    }

    /**
     * Stores the next sequence number in the request extras as a decimal string under
     * "CLIENT_REQUEST_SEQ". It returns -1 without consuming a number when the request or its
     * extras are null.
     */
    public static long assignClientSeq(Request request) {
        if (request != null && request.getExtras() != null) {
            long seq = nextSeq();
            request.getExtras().put("CLIENT_REQUEST_SEQ", seq + "");
            return seq;
        } else {
            return -1L;
        }
    }

    /**
     * Yields 0 when there is no response or nothing to read the code from.
     */
    public static int getResponseCode(p_2 response) {
        if (response != null && response.a() != null) {
            return response.a().e();
        } else {
            return 0;
        }
    }

    /**
     * Returns null for null or empty input. When URL parsing fails, for example "host/a?x=1" with
     * no scheme, it falls back to the input without its query, giving "host/a" rather than a bare
     * host.
     */
    public static String getHost2(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            } else {
                URL u = new URL(url);
                String host = u.getHost();
                return host;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stripQuery(url);
    }

    /**
     * A value under "extOriginalUrl" that isn't a String makes the cast throw, which gives null.
     */
    public static String getOriginalUrl(w_2 request) {
        if (request.f() == null || request.f().get("extOriginalUrl") == null) {
            return null;
        }
        try {
            return (String) request.f().get("extOriginalUrl");
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Any failure is caught and gives null, including a null request or a non-String entry.
     */
    public static String getHttpDnsIp(w_2 request) {
        try {
            return (String) request.f().get("extHttpDnsIp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getRequestUrl already prefers "extOriginalUrl", so the host comes from that URL when it is
     * present and from the request's own URL otherwise.
     */
    public static String getRequestHost(w_2 request) {
        String host;
        if (request == null || request.r() == null) {
            return null;
        }
        String url = request.r().toString();
        String originUrl = getRequestUrl(request);
        if (!TextUtils.isEmpty(originUrl)) {
            host = getHost2(originUrl);
        } else {
            host = getHost2(url);
        }
        return host;
    }

    /**
     * A non-empty stored original URL wins over the request's own URL.
     */
    public static String getRequestUrl(w_2 request) {
        if (request == null || request.r() == null) {
            return null;
        }
        String url = request.r().toString();
        String originUrl = getOriginalUrl(request);
        if (!TextUtils.isEmpty(originUrl)) {
            url = originUrl;
        }
        return url;
    }

    /**
     * Appends each element of request.r().q() followed by a slash, so elements "a" and "b" give
     * "a/b/". It returns null when there are no elements.
     */
    public static String getPathString(w_2 request) {
        if (request == null || request.r() == null || request.r().q() == null || request.r().q().size() <= 0) {
            return null;
        }
        StringBuilder sbPaths = new StringBuilder();
        for (int j = 0; j < request.r().q().size(); ++j) {
            sbPaths.append(request.r().q().get(j));
            sbPaths.append("/");
        }
        return sbPaths.toString();
    }

    /**
     * Central read of stored values: a null request, a null map or an empty key all give null
     * rather than throwing.
     */
    public static Object getExtra(w_2 request, String key) {
        if (request != null && request.f() != null && !TextUtils.isEmpty(key)) {
            return request.f().get(key);
        }
        return null;
    }

    /**
     * A value of another type under "NET_MONITOR_ITEM" fails the cast, is logged and gives null;
     * an absent entry also gives null.
     */
    public static MonitorItem getMonitorItem(w_2 request) {
        try {
            Object item = getExtra(request, "NET_MONITOR_ITEM");
            if (item != null) {
                return (MonitorItem) item;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The count is kept as a String. A missing value, a non-String value or text that won't parse
     * all count as 0.
     */
    public static int getRetryCount(w_2 request) {
        if (request == null || request.f() == null || request.f().get("REQUEST_RETRY_COUNT") == null) {
            return 0;
        }

        try {
            return Integer.parseInt((String) request.f().get("REQUEST_RETRY_COUNT"));
        } catch (Throwable th) {
            return 0;
        }
    }

    /**
     * Reads back the value stored under "CLIENT_REQUEST_SEQ". It returns -1 when the value is
     * absent or doesn't parse as a long.
     */
    public static long getClientRequestSeq(w_2 request) {
        if (request != null && request.f() != null && request.e("CLIENT_REQUEST_SEQ") != null) {
            try {
                return Long.parseLong((String) request.e("CLIENT_REQUEST_SEQ"));
            } catch (Throwable th) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Packs three states into bits: 1 for deep sleep at the current time, 2 for test mode and 4
     * for screen on. Deep sleep with the screen on gives 1 + 4 = 5, and none of them gives 0.
     */
    public static int getNetworkFlags() {
        long tm = System.currentTimeMillis();
        int ret = 0;
        boolean deepSleepFlag = DeepSleepMonitor.getInstance().isInDeepSleep(tm);
        if (deepSleepFlag) {
            ret += 1 << 0;
        }
        boolean testFlag = NetAppUtil.isTestMode();
        if (testFlag) {

            ret += 1 << 1;
        }
        boolean screenOn = isScreenOn();
        if (screenOn) {
            ret += 1 << 2;
        }

        return ret;
    }

    /**
     * Returns "" when an UnknownHostException appears among the first eleven links of the cause
     * chain (the counter lets index reach 11), so host-lookup failures carry no stack text. The
     * cap also stops a looping cause chain. Otherwise it returns the printed trace of the outer
     * throwable, or null for null input or if printing fails.
     */
    public static String stackTraceToString(Throwable throwable) {
        try {
            if (null == throwable) {
                return null;
            }

            int index = 0;
            Throwable throwableCopy = throwable;
            while (throwableCopy != null && index <= 10) {
                ++index;
                if (throwableCopy instanceof UnknownHostException) {
                    return "";
                }
                throwableCopy = throwableCopy.getCause();
            }

            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            throwable.printStackTrace(pw);
            pw.flush();
            return errors.toString();
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Produces seven durations joined by "#": DNS, connect, SSL, first byte, total, download and
     * whole request, each computed as end minus start on the attached item. Only first byte and
     * total are clamped at 0. With startTime 100 and an unset firstByteTime of 0, the first-byte
     * field is 0 rather than -100, while the other fields can go negative. It returns "" when no
     * item is attached.
     */
    public static String buildSimpleMonitor(w_2 request) {
        MonitorItem item = getMonitorItem(request);
        if (item != null) {
            long dnsTime = item.dnsLookupEnd - item.dnsLookupStart;
            long conTime = item.connectEnd - item.connectStart;
            long sslTime = item.sslEnd - item.sslStart;
            long firstByteTime = item.firstByteTime - item.startTime;
            long allTime = item.lastByteTime - item.startTime;
            long dwonTime = item.downloadEnd - item.downloadStart;
            long requestTime = item.downloadEnd - item.startTime;
            StringBuffer sb = new StringBuffer();
            sb.append(dnsTime).append("#").append(conTime).append("#").append(sslTime).append("#")
                    .append(firstByteTime < 0 ? 0 : firstByteTime).append("#")
                    .append(allTime < 0 ? 0 : allTime).append("#")
                    .append(dwonTime).append("#").append(requestTime);
            String simpleMonitor = sb.toString();
            LogUtility.debug("NetMonitor", "simple monitor:" + simpleMonitor);
            return simpleMonitor;
        } else {
            return "";
        }
    }

    /**
     * Null when either the response or the value read from it is absent.
     */
    public static String getProtocolName(p_2 response) {
        if (response != null && response.d() != null) {
            return response.d().javaName();
        }
        return null;
    }

    /**
     * Cuts at the first "?", so "a/b?x=1?y" becomes "a/b". Null, empty or query-free input comes
     * back unchanged.
     */
    public static String stripQuery(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            try {
                url = url.substring(0, url.indexOf("?"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    private static boolean isImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Pattern pattern = Pattern.compile("(http(s?):)([/|.|\\w|\\s|-])*\\.(?:jpg|gif|png|webp)");
        Matcher matcher = pattern.matcher(url.toLowerCase());
        return matcher.matches();
    }

    /**
     * A null PowerManager is read as screen off.
     */
    private static boolean isScreenOn() {
        Context context = NetAppUtil.getAppContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null ? false : pm.isScreenOn();
    }

    /**
     * Returns true only when all of these hold: monitoring is enabled in AppEnv; the request and
     * its map exist; "TAG_NOT_MONITOR" is absent (its value is not looked at); the
     * "TAG_NET_MONITOR" tag is none of the three excluded names, compared ignoring case; and
     * isImageUrl rejects the URL. Any exception, such as a non-String tag, means false.
     */
    public static boolean shouldMonitor(w_2 request) {
        try {
            if (!AppEnv.isMonitorEnabled() || request == null || request.f() == null) {
                return false;
            }
            if (request.f().containsKey("TAG_NOT_MONITOR")) {
                return false;
            }
            String bizTag = (String) request.f().get("TAG_NET_MONITOR");
            if (!"forcepkg-download".equalsIgnoreCase(bizTag) && !"download-ui".equalsIgnoreCase(bizTag) && !"uiimageloader".equalsIgnoreCase(bizTag) && !isImageUrl(request.r().toString())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing, without any signal, when the request, its map, the key or the item is missing,
     * so callers can't assume the item was stored.
     */
    public static void putItem(w_2 request, String key, Object item) {
        if (request != null && request.f() != null && !TextUtils.isEmpty(key) && null != item) {
            request.f().put(key, item);
        }
    }

    /**
     * Replaces the shared clientIp only with a non-empty value that differs from it ignoring case;
     * an empty or matching value leaves it as is. Every later report carries the new value.
     */
    public static synchronized void refreshClientIp(y_2 response) {
        if (response != null) {
            String ip = response.s("x-ocip");
            if (!TextUtils.isEmpty(ip) && !ip.equalsIgnoreCase(clientIp)) {
                clientIp = ip;
                LogUtility.warnConditional("NetMonitor", "refreshClientIp: " + clientIp, false);
            }
        }
    }
}
