/*
 * Mutable record of one request's timings, addresses and outcome, filled field by field while the
 * request runs. toLogString flattens it into the detail text that NetMonitor.report joins with
 * "&&". NetMonitor.buildSimpleMonitor subtracts its start and end timestamps in pairs.
 */
package app.network.monitor;

import android.text.TextUtils;

import java.net.Proxy;

public class MonitorItem {

    public long startTime;

    public long dnsLookupStart;

    public long dnsLookupEnd;

    public long downloadStart;

    public long downloadEnd;

    public int resultCode;

    public String netDescription;

    public String ip;

    /**
     * dnsStart and dnsEnd start at -1 rather than 0, and toLogString writes that -1 when they are
     * never set.
     */
    public long dnsStart = -1L;

    public long dnsEnd = -1L;

    public Proxy proxy;

    public long connectStart;

    public long connectEnd;

    public int status;

    public String netType;

    public int retryCount;

    public int bytesSent;

    public String bytesReceived;

    public String exception;

    public long sslStart;

    public long sslEnd;

    public int cacheFlag;

    public long dnsCost;

    public String serverIp;

    public String clientIp;

    public long firstByteTime;

    public long lastByteTime;

    public String contentType;

    public int hopCount;

    public String cdnNode;

    public String errorCode;

    public int type;

    public int netCode;

    public int sampled;

    public String url;

    public String method;

    public String hasHeader;

    public String host;

    public String apn;

    public String protocol;

    public String extraInfo;

    public String traceId;


    /**
     * Writes "2" and then 40 fields joined by "$$" in a fixed positional order that doesn't follow
     * the declaration order. proxy and host are not written, hasHeader becomes 1 when non-empty
     * and 0 otherwise, and a null string field appears as "null".
     */
    public String toLogString() {
        int headerLen = TextUtils.isEmpty(hasHeader) ? 0 : 1;
        return "2$$" + type + "$$" + url + "$$" + method + "$$" + headerLen + "$$" + netDescription + "$$" + retryCount + "$$" + ip + "$$" +
                netType + "$$" + dnsCost + "$$" + apn + "$$" + errorCode + "$$" + startTime + "$$" + dnsLookupStart + "$$" + dnsLookupEnd +
                "$$" + status + "$$" + protocol + "$$" + connectStart + "$$" + connectEnd + "$$" + resultCode + "$$" + exception + "$$" +
                sslStart + "$$" + sslEnd + "$$" + bytesSent + "$$" + bytesReceived + "$$" + serverIp + "$$" + clientIp +
                "$$" + firstByteTime + "$$" + lastByteTime + "$$" + contentType + "$$" + downloadStart + "$$" + hopCount + "$$" +
                cdnNode + "$$" + dnsStart + "$$" + downloadEnd + "$$" + cacheFlag + "$$" + traceId + "$$" + dnsEnd + "$$" +
                netCode + "$$" + sampled + "$$" + extraInfo;
    }

}
