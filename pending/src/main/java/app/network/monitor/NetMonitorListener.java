/*
 * Collects per-request network timing and error details from the HTTP client's event callbacks and
 * logs them. Each callback finds the request's MonitorItem through NetMonitor, keyed by call.a().
 * m starts a fresh item with NetMonitor.createItem and sets callStartTime, while the other
 * callbacks use getOrCreateItem and stamp their phase with SystemClock.elapsedRealtime, so each
 * logged cost is a difference between stamps written by different callbacks. hostIpCache keeps the
 * last DNS result per host, and connInfoMap keeps the peer address and network type per call. A
 * connect error containing the timeout marker triggers NetDetector.detect.
 */
package app.network.monitor;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.nearme.network.dual.NetworkType;
import com.nearme.network.monitor.NetError;
import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;
import com.nearme.okhttp3.Address;
import com.nearme.okhttp3.Call;
import com.nearme.okhttp3.Connection;
import com.nearme.okhttp3.EventListener;
import com.nearme.okhttp3.Handshake;
import com.nearme.okhttp3.Protocol;
import com.nearme.okhttp3.Request;
import com.nearme.okhttp3.Response;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class NetMonitorListener extends EventListener {
    /**
     * Maps a host to its resolved addresses as strings; j writes it and getDnsIps reads it, and a
     * failed or empty lookup removes the host instead of storing an empty list.
     */
    private Map<String, List<String>> hostIpCache = new ConcurrentHashMap();
    /**
     * Maps a call to the (peer address, network type) pair last recorded by h or e; callers take
     * entries out with removeConnInfo.
     */
    private Map<Call, Pair<String, NetworkType>> connInfoMap = new ConcurrentHashMap();
    /**
     * Passed as the condition to every warnConditional call in this class; its value comes from
     * NetAppUtil.isDebuggable once per instance.
     */
    private boolean logEnabled = NetAppUtil.isDebuggable();

    /**
     * Removes and returns the pair for the call, or null when none was recorded or it was already
     * taken, so each recorded pair is handed out at most once.
     */
    public Pair<String, NetworkType> removeConnInfo(Call call) {
        Pair<String, NetworkType> removed = this.connInfoMap.remove(call);
        return removed;
    }

    /**
     * Returns the cached address strings for the host, or null when the last lookup for it failed
     * or none was seen; IPv6 entries carry square brackets.
     */
    public List<String> getDnsIps(String host) {
        List<String> ips = this.hostIpCache.get(host);
        return ips;
    }

    @Override
    public void m(Call call) {
        // callStartTime, set below on this item, is the baseline for the costs logged under
        // ConnAcquired, ConnFailed and ConnSucc.
        MonitorItem item = NetMonitor.createItem(call.a());
        if (call.a() != null) {
            item.retryCount = NetMonitor.getRetryCount(call.a());
            if (call.a().r() != null) {
                item.url = call.a().r().toString();
                item.host = call.a().r().C();
                item.port = call.a().r().x();
            }
            item.originDomain = NetMonitor.getOriginDomain(call.a());
            item.httpDnsIp = NetMonitor.getHttpDnsIp(call.a());
            item.netType = NetMonitor.getPathString(call.a());
            item.method = call.a().n();
            item.seq = NetMonitor.getClientRequestSeq(call.a());
        }
        item.callStartTime = SystemClock.elapsedRealtime();
        // apn and errorCode take the tracker's network type and network detail at call start, so
        // errorCode holds network detail here, not a request error.
        item.apn = NetStateTracker.getInstance().getNetworkType();
        item.errorCode = NetStateTracker.getInstance().getNetworkDetail();
        LogUtility.warnConditional("NetMonitor", "CallStart seq: " + item.seq + " retry: " + item.retryCount + " method: " + item.method + " url: " + item.url + " port: " + item.port + " originDn: " + item.originDomain + " clientIp: " + NetMonitor.clientIp + " httpDnsIp: " + item.httpDnsIp, this.logEnabled);
    }

    @Override
    public void a(Call call) {
    }

    @Override
    public void b(Call call, IOException ioe) {
    }

    @Override
    public void c(Call call) {
    }

    /**
     * Stores the connection's peer address and network type for removeConnInfo, then fills the
     * item's proxy, server address, protocol and TLS details and logs them under ConnAcquired.
     */
    @Override
    public void h(Call call, Connection connection) {
        String ip;
        NetworkType netType;
        int connHashCode;
        // A null connection clears any pair recorded earlier for this call, so removeConnInfo does
        // not return an address that no longer applies.
        if (connection != null) {
            InetAddress addr = connection.b().d().getAddress();
            // IPv6 hosts are wrapped in brackets so a later host:port string stays unambiguous;
            // when no resolved address exists, the unresolved host string is used.
            if (addr instanceof Inet6Address) {
                ip = "[" + addr.getHostAddress() + "]";
            } else {
                ip = addr != null ? addr.getHostAddress() : connection.b().d().getHostString();
            }
            Address address = connection.b().a();
            if (address != null) {
                // The network type falls back to NetworkType.DEFAULT when the address is null, so
                // neither writer of connInfoMap stores a null type.
                netType = address.f();
            } else {
                netType = NetworkType.DEFAULT;
            }
            this.connInfoMap.put(call, new Pair<>(ip, netType));
        } else {
            this.connInfoMap.remove(call);
        }
        MonitorItem item = NetMonitor.getOrCreateItem(call.a());
        item.acquireTime = SystemClock.elapsedRealtime();
        if (connection != null) {
            if (connection.b() != null) {
                item.proxy = connection.b().b();
            }
            // A hash code of -1 in the log marks that connection.d() was null or there was no
            // connection; otherwise serverIp and port are refreshed from connection.d(), replacing
            // what g recorded.
            if (connection.d() == null) {
                connHashCode = -1;
            } else {
                if (connection.d().getInetAddress() != null) {
                    item.serverIp = connection.d().getInetAddress().getHostAddress();
                }
                item.port = connection.d().getPort();
                connHashCode = connection.d().hashCode();
            }
            if (connection.a() != null) {
                item.protocol = connection.a().toString();
            }
            if (connection.c() != null) {
                item.tlsVersion = NetMonitor.getTlsVersion(connection.c());
                // Concatenating with an empty string turns a null cipher suite into the text
                // "null" instead of leaving the field null.
                item.cipherSuite = "" + NetMonitor.getCipherSuite(connection.c());
            }
        } else {
            connHashCode = -1;
        }
        // costtime here is acquireTime minus the callStartTime written by m.
        LogUtility.warnConditional("NetMonitor", "ConnAcquired seq: " + NetMonitor.getClientRequestSeq(call.a()) + " retry: " + item.retryCount + " address: " + item.serverIp + ":" + item.port + "proxy[" + item.proxy + "] hashcode: " + connHashCode + " proto: " + item.protocol + " costtime: " + (item.acquireTime - item.callStartTime), this.logEnabled);
    }

    @Override
    public void i(Call call, Connection connection) {
    }

    @Override
    public void g(Call call, InetSocketAddress socketAddress, Proxy proxy) {
        // Records the connect start, proxy and target address; the serverIp and port set here are
        // what f passes to NetDetector.detect on a timeout.
        MonitorItem item = NetMonitor.getOrCreateItem(call.a());
        item.connectStartTime = SystemClock.elapsedRealtime();
        item.proxy = proxy;
        if (socketAddress != null) {
            if (socketAddress.getAddress() != null) {
                item.serverIp = socketAddress.getAddress().getHostAddress();
            }
            item.port = socketAddress.getPort();
        }
    }

    @Override
    public void y(Call call) {
        // Start stamp for the TLS phase; x writes the matching end stamp, and the logged TLS cost
        // is their difference.
        NetMonitor.getOrCreateItem(call.a()).tlsStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void q(Call call, Request request) {
    }

    /**
     * Stamps the end of sending, the request body length when it can be read, and the send result,
     * then logs them under SendReq.
     */
    @Override
    public void p(Call call, boolean success, Exception error) {
        MonitorItem item = NetMonitor.getOrCreateItem(call.a());
        item.requestEndTime = SystemClock.elapsedRealtime();
        if (call.a() != null && call.a().a() != null) {
            try {
                item.requestLength = call.a().a().a();
            } catch (Exception ignored) {
                // the body length may be unknown; it is left unset then
            }
        }
        // Results use 1 for success and -1 for failure, the same convention as the DNS, connect,
        // TLS and response results.
        item.requestResult = success ? 1 : -1;
        item.requestError = NetError.getReqErrorFromException(error);
        LogUtility.warnConditional("NetMonitor", "SendReq seq: " + NetMonitor.getClientRequestSeq(call.a()) + " retry: " + item.retryCount + " code: " + (success ? 1 : -1) + " contentLength: " + item.requestLength + " msg: " + item.requestError, this.logEnabled);
    }

    @Override
    public void r(Call call) {
    }

    @Override
    public void n(Call call, long bytes) {
    }

    @Override
    public void s(Call call, long connectNum) {
    }

    @Override
    public void v(Call call, Response response) {
    }

    /**
     * Stamps the end of the response phase and records length, HTTP status, result and mapped
     * error, then logs them under RecvResp.
     */
    @Override
    public void u(Call call, boolean success, Response response, Exception error) {
        MonitorItem item = NetMonitor.getOrCreateItem(call.a());
        item.responseEndTime = SystemClock.elapsedRealtime();
        // -1 stands for an unknown length or status when there is no response or response.a() is
        // null.
        item.responseLength = response != null && response.a() != null ? response.a().c() : -1L;
        item.httpCode = response != null ? response.i() : -1;
        item.responseResult = success ? 1 : -1;
        item.responseError = NetError.getRespErrorFromException(error);
        // costtime here is measured from the requestEndTime written by p, not from call start.
        LogUtility.warnConditional("NetMonitor", "RecvResp seq: " + NetMonitor.getClientRequestSeq(call.a()) + " retry: " + item.retryCount + " code: " + (success ? 1 : -1) + " httpCode: " + item.httpCode + " contentLength: " + item.responseLength + " costtime: " + (item.responseEndTime - item.requestEndTime) + " msg: " + item.responseError, this.logEnabled);
    }

    @Override
    public void o(Call call) {
    }

    @Override
    public void t(Call call) {
    }

    @Override
    public void w(Call call) {
    }

    /**
     * Updates hostIpCache and the item's DNS result from one lookup outcome.
     */
    @Override
    public void j(Call call, String host, @Nullable List<InetAddress> ips, Exception error) {
        int ipCount;
        List<String> ips2 = toHostAddresses(ips);
        // The cache keeps only clean results: an error, an empty host or no addresses removes the
        // host's entry.
        if (error != null || TextUtils.isEmpty(host) || ips2 == null || ips2.isEmpty()) {
            this.hostIpCache.remove(host);
        } else {
            this.hostIpCache.put(host, ips2);
        }
        MonitorItem item = NetMonitor.getOrCreateItem(call.a());
        item.dnsEndTime = SystemClock.elapsedRealtime();
        // Item success depends only on addresses being present, so a non-empty list that comes
        // with an error counts as success here even though the cache entry was removed. dnsDetail
        // then holds the count; for example, three addresses give "3".
        boolean success = ips != null && !ips.isEmpty();
        if (success) {
            item.dnsResult = 1;
            StringBuilder sb = new StringBuilder();
            sb.append("");
            if (ips == null) {
                ipCount = 0;
            } else {
                ipCount = ips.size();
            }
            sb.append(ipCount);
            item.dnsDetail = sb.toString();
            return;
        }
        // On failure, dnsDetail holds the mapped connection error text instead of a count.
        item.dnsResult = -1;
        item.dnsDetail = NetError.getConnErrorFromException(error);
    }

    @Override
    public void k(Call call, String host) {
        // Start stamp for the DNS phase; j writes the end stamp, and the logged DNS cost is their
        // difference.
        NetMonitor.getOrCreateItem(call.a()).dnsStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Converts resolved addresses to strings in list order, turning an IPv6 host address A into
     * [A]. It returns null, not an empty list, for null or empty input, and j treats that as a
     * failed lookup.
     */
    @Nullable
    public List<String> toHostAddresses(List<InetAddress> list) {
        String address;
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<String> addresses = new ArrayList<>();
        for (InetAddress addr : list) {
            if (addr instanceof Inet6Address) {
                address = "[" + addr.getHostAddress() + "]";
            } else {
                address = addr.getHostAddress();
            }
            addresses.add(address);
        }
        return addresses;
    }

    /**
     * Stamps the connect end and the proxy, and records the result; a timeout error also starts
     * network diagnostics.
     */
    @Override
    public void f(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Exception e) {
        int success = -1;
        MonitorItem item = NetMonitor.getOrCreateItem(call.a());
        item.proxy = proxy;
        item.connectEndTime = SystemClock.elapsedRealtime();
        // A null exception is the only success signal; otherwise success stays -1.
        if (e == null) {
            success = 1;
        }
        boolean isSuccess = success == 1;
        if (isSuccess) {
            item.connectResult = 1;
            return;
        }
        item.connectResult = -1;
        item.connectError = NetError.getConnErrorFromException(e);
        // Only timeouts start diagnostics, and detect ignores empty hosts and repeats within 120
        // seconds, so frequent timeouts cost at most one probe round per window.
        if (!TextUtils.isEmpty(item.connectError) && item.connectError.contains(NetError.connError_timeout.toString())) {
            NetDetector.detect(item.serverIp, item.port);
        }
    }

    /**
     * Records the peer and network type as h does, but takes the network type from the parameter
     * instead of the connection, then logs a ConnFailed summary of the DNS, socket, proxy and TLS
     * stages.
     */
    @Override
    public void e(Call call, InetSocketAddress inetSocketAddress, NetworkType networkType, @Nullable Proxy proxy, @Nullable Protocol protocol, @Nullable IOException ioe) {
        String ip;
        NetworkType netType;
        if (inetSocketAddress != null) {
            InetAddress address = inetSocketAddress.getAddress();
            if (address instanceof Inet6Address) {
                ip = "[" + address.getHostAddress() + "]";
            } else {
                ip = address != null ? address.getHostAddress() : inetSocketAddress.getHostString();
            }
            if (networkType == null) {
                netType = NetworkType.DEFAULT;
            } else {
                netType = networkType;
            }
            this.connInfoMap.put(call, new Pair<>(ip, netType));
        } else {
            this.connInfoMap.remove(call);
        }
        MonitorItem item = NetMonitor.getOrCreateItem(call.a());
        item.proxy = proxy;
        item.connectDoneTime = SystemClock.elapsedRealtime();
        long seq = NetMonitor.getClientRequestSeq(call.a());
        // The DNS part shows httpDnsIp when it is set and originDomain otherwise; each stage cost
        // is its end stamp minus its start stamp, so a stage that never ran shows whatever those
        // item fields hold.
        LogUtility.warnConditional("NetMonitor", "ConnFailed seq: " + seq + " retry: " + item.retryCount + " result: -1 costtime: " + (item.connectDoneTime - item.callStartTime) + " detail:\n \t(" + seq + ")DNS[" + item.dnsResult + "|" + (item.dnsEndTime - item.dnsStartTime) + "|" + (TextUtils.isEmpty(item.httpDnsIp) ? item.originDomain : item.httpDnsIp) + "|" + item.dnsDetail + "]\n \t(" + seq + ")SOCKET[" + item.connectResult + "|" + (item.connectEndTime - item.connectStartTime) + "|" + item.serverIp + ":" + item.port + "|" + item.connectError + "]\n \t(" + seq + ")PROXY[" + item.proxy + "]\n \t(" + seq + ")TSL[" + item.tlsResult + "|" + (item.tlsEndTime - item.tlsStartTime) + "|" + item.tlsVersion + "|" + item.cipherSuite + "|" + item.tlsError + "]\n", this.logEnabled);
    }

    @Override
    public void d(Call call, InetSocketAddress sa, @Nullable Proxy proxy, @Nullable Protocol protocol) {
        // Builds the same summary as e with result 1, but leaves connInfoMap as h or e set it.
        MonitorItem item = NetMonitor.getOrCreateItem(call.a());
        item.proxy = proxy;
        item.connectDoneTime = SystemClock.elapsedRealtime();
        long seq = NetMonitor.getClientRequestSeq(call.a());
        LogUtility.warnConditional("NetMonitor", "ConnSucc seq: " + seq + " retry: " + item.retryCount + " result: 1 costtime: " + (item.connectDoneTime - item.callStartTime) + " detail:\n \t(" + seq + ")DNS[" + item.dnsResult + "|" + (item.dnsEndTime - item.dnsStartTime) + "|" + (TextUtils.isEmpty(item.httpDnsIp) ? item.originDomain : item.httpDnsIp) + "|" + item.dnsDetail + "]\n \t(" + seq + ")SOCKET[" + item.connectResult + "|" + (item.connectEndTime - item.connectStartTime) + "|" + item.serverIp + ":" + item.port + "|" + item.connectError + "]\n \t(" + seq + ")PROXY[" + item.proxy + "]\n \t(" + seq + ")TLS[" + item.tlsResult + "|" + (item.tlsEndTime - item.tlsStartTime) + "|" + item.tlsVersion + "|" + item.cipherSuite + "|" + item.tlsError + "]\n", this.logEnabled);
    }

    /**
     * Stamps the TLS end and records version, cipher suite and result.
     */
    @Override
    public void x(Call call, @Nullable Handshake handshake, Exception ex) {
        int i = -1;
        MonitorItem item = NetMonitor.getOrCreateItem(call.a());
        // Version and cipher are read even on failure, when the @Nullable handshake may be null;
        // the result and error follow the same 1 and -1 rule as f.
        item.tlsEndTime = SystemClock.elapsedRealtime();
        item.tlsVersion = NetMonitor.getTlsVersion(handshake);
        item.cipherSuite = "" + NetMonitor.getCipherSuite(handshake);
        if (ex == null) {
            i = 1;
        }
        if (i == 1) {
            item.tlsResult = 1;
            return;
        }
        item.tlsResult = -1;
        item.tlsError = NetError.getSslErrorFromException(ex);
    }
}
