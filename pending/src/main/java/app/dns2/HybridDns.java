/*
 * Resolves a hostname to IP addresses for the okhttp-style Dns interface. It tries sources in a
 * fixed order and returns the first non-null result: an IP literal comes back directly, then the
 * shared DnsCache is checked, then public DNS servers are queried through minidns, then
 * lookupFallback, then the platform resolver. A successful public query stores its A records in
 * DnsCache under the hostname, and that is where lookupCache reads them, so the cache step only
 * hits after an entry has been stored. When the public step yields nothing and the network is
 * reported available, a failure is recorded against the host in DnsCache.
 */
package app.dns2;

import com.nearme.network.dns.server.DnsServer;
import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;
import com.nearme.okhttp3.Dns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.network.monitor.NetStateTracker;

import app.dns3.DnsHostCache;
import dns.ByteDigest;
import dns.DnsCache;
import dns2.PublicDnsManager;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.record.Record;
import org.minidns.record.c_2;

/**
 * 1. check local dns cache  host->ip map
 * 2. lookup public dns & cache
 * 3. lookup fallback
 * 4. lookup normal local dns
 */
public class HybridDns implements Dns {
    /**
     * Returns null when there is no entry or it reports no records, which sends lookup on to the
     * next source. Records that fail to convert are logged and skipped, so an entry whose records
     * all fail gives an empty, non-null list, and lookup returns that empty list without trying
     * the other sources.
     */
    private ArrayList<InetAddress> lookupCache(String hostname) {
        DnsHostCache dnsHostCache = DnsCache.get(hostname);
        if (dnsHostCache == null || !dnsHostCache.hasRecords()) {
            return null;
        }
        ArrayList<InetAddress> addresses = new ArrayList<>();
        List<DnsHostCache.DnsRecord> records = dnsHostCache.getRecords();
        for (DnsHostCache.DnsRecord record : records) {
            try {
                // getByAddress does no network lookup and only attaches the name to the bytes; it
                // throws UnknownHostException unless the stored bytes are 4 (IPv4) or 16 (IPv6)
                // long.
                InetAddress inetAddress = InetAddress.getByAddress(
                        record.getName(),
                        record.getData()
                );
                addresses.add(inetAddress);
                LogUtility.info("DNS", String.format("cache lookup host=%s ip=%s",
                        hostname, inetAddress.getHostAddress()));
            } catch (Exception e) {
                LogUtility.warn("DNS", String.format("cache lookup host error=%s",
                        e.getMessage()));
            }
        }
        return addresses;
    }

    /**
     * getAllByName throws UnknownHostException when resolution fails, and that exception leaves
     * lookup directly instead of the one lookup builds for a null result.
     */
    private ArrayList<InetAddress> lookupLocal(String hostname) throws UnknownHostException {
        ArrayList<InetAddress> localAddresses = new ArrayList<InetAddress>();
        // Each log line measures elapsed time from before the blocking getAllByName call, so all
        // addresses report roughly the same total resolution time.
        long timeBegin = System.currentTimeMillis();
        InetAddress[] local_addresses = InetAddress.getAllByName(hostname);
        if ((local_addresses != null) && (local_addresses.length > 0)) {
            localAddresses.addAll(Arrays.asList(local_addresses));
            for (InetAddress ip : local_addresses) {
                LogUtility.info("DNS", String.format(
                        "local lookup host=%s ip=%s ts=%s",
                        hostname,
                        ip.getHostAddress(),
                        System.currentTimeMillis() - timeBegin
                ));
            }
        } else {
            localAddresses = null;
        }
        return localAddresses;
    }

    /**
     * 使用public dns lookup
     *
     * @param isRejectRetry 为 true 时不查询公共dns,直接返回 null
     */
    private ArrayList<InetAddress> lookupPublic(String hostname, boolean isRejectRetry) {
        if (isRejectRetry) {
            return null;
        }
        // Servers are tried in the order PublicDnsManager returns them. The first server whose
        // response has a non-empty l list ends the search, whether or not any of its records are A
        // records; if none are, an empty list is returned and an entry with no records is cached.
        ArrayList<InetAddress> publicAddresses = new ArrayList<>();
        MiniDnsSource miniDnsSource = new MiniDnsSource();
        for (DnsServer dnsServer : PublicDnsManager.getServers()) {
            // The builder gets an A-type question for the hostname, a fresh random int, the QUERY
            // opcode and the NO_ERROR code; the message s() builds from it is passed with the
            // server's address and port.
            DnsMessage.b_2 builder
                    = DnsMessage
                    .c()
                    .r(
                            new org.minidns.dnsmessage.a_2(
                                    hostname,
                                    Record.TYPE.A
                            )
                    )
                    .t(new Random().nextInt())
                    .w(true)
                    .u(DnsMessage.OPCODE.QUERY)
                    .x(DnsMessage.RESPONSE_CODE.NO_ERROR)
                    .v(false);
            long timeBegin = System.currentTimeMillis();
            // Any IOException is logged and the loop moves to the next server, dropping addresses
            // already collected from this one. This includes an UnknownHostException from
            // resolving the server address or from getByAddress on a malformed record.
            try {
                org.minidns.dnsqueryresult.a_2 result = miniDnsSource.d(
                        builder.s(),
                        InetAddress.getByName(dnsServer.getAddress()),
                        dnsServer.getPort()
                );
                DnsMessage dnsMessage = result.c;
                // A null message, or one whose l list is empty, falls through to the next server.
                if (dnsMessage != null) {
                    if (dnsMessage.l.size() > 0) {
                        List<DnsHostCache.DnsRecord> dnsRecords = new ArrayList<>();
                        for (Record record : dnsMessage.l) {

                            // Only records of type A whose payload is a c_2 are used. Each one
                            // adds both a returned address and a cache record built from the same
                            // raw bytes.
                            if ((record.a().a() == Record.TYPE.A)
                                    && (record.a() instanceof c_2)
                            ) {
                                byte[] ipData = ((c_2) (record.a())).f();
                                InetAddress ip = InetAddress.getByAddress(
                                        hostname,
                                        ipData
                                );
                                publicAddresses.add(ip);
                                dnsRecords.add(new DnsHostCache.DnsRecord(
                                        hostname, ipData)
                                );
                                LogUtility.info("DNS", String.format(
                                        "public lookup ,dns=%s host=%s ip=%s ts=%s",
                                        dnsServer.getDesc(),  //公共dns 描述
                                        hostname, //域名
                                        record.a().toString(),//对应的解析IP地址
                                        System.currentTimeMillis() - timeBegin //解析耗时
                                ));
                            }

                        }
                        // The cache entry also keeps the server that answered, alongside the
                        // hostname and its records.
                        DnsHostCache dnsHostCache = new DnsHostCache(
                                hostname,
                                dnsRecords,
                                dnsServer
                        );
                        DnsCache.put(hostname, dnsHostCache);

                        return publicAddresses;
                    }
                }
            } catch (IOException e) {
                LogUtility.warn("DNS", "public lookup host=" + hostname + " err:" + e.getMessage()
                        + " ts=" + (System.currentTimeMillis() - timeBegin));
            }
        }
        // Reached when every server threw or gave no usable message, or when the server list is
        // empty.
        return null;
    }

    /**
     * 使用后备 dns lookup
     */
    private ArrayList<InetAddress> lookupFallback(String hostname) {
        return null;
    }

    /**
     * 使用 HybridDns 解析
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        //如果是ip地址,直接返回
        if (ByteDigest.isIpAddress(hostname)) {
            LogUtility.info("DNS", "lookup hostname = ip  direct return ");
            // For an IP literal, getByName only parses the text, so no resolver is consulted.
            return Arrays.asList(InetAddress.getByName(hostname));
        }
        //第一步:从本地缓存lookup,如果有值，则直接返回
        ArrayList<InetAddress> addresses;
        addresses = lookupCache(hostname);
        if (addresses != null) {
            return addresses;
        } else {
            LogUtility.info("DNS", "lookup from cache fail");
        }
        //第二步:从公共dns服务商 resolve ip
        //1.未开启域名单独重试配置
        //2.或者命中此域名在polluted list中
        //isRejectRetry = true
        boolean isRejectRetry = NetAppUtil.isRetryEnabled() &&
                !DnsCache.isBlacklisted(hostname);
        // isRejectRetry is true when retry is enabled and the host is not blacklisted.
        // lookupPublic receives its negation, so public DNS is queried only in that case;
        // otherwise it returns null at once.
        addresses = lookupPublic(
                hostname,
                !isRejectRetry
        );
        if (addresses != null) {
            return addresses;
        } else {
            LogUtility.info("DNS", "lookup from public dns fail");
        }
        //在从后备服务 resolve ip之前，判断当前网络状态
        if (NetStateTracker.getInstance().isNetworkAvailable()) {
            // Runs only when the network is reported available, so misses while offline are not
            // recorded. It also runs when the public step was skipped entirely.
            DnsCache.recordFailure(hostname);
        }
        //第三步: 从后备服务 resolve ip
        addresses = lookupFallback(hostname);
        if (addresses != null) {
            return addresses;
        }
        //第四步: 从本地lookup normal local dns
        addresses = lookupLocal(hostname);

        // Reached only if getAllByName returned null or an empty array; resolver failures have
        // already thrown inside lookupLocal.
        if (addresses == null) {
            LogUtility.info("DNS", "lookup from local dns fail");
            throw new UnknownHostException("Public & Local all parse fail:" + hostname);
        }

        return addresses;
    }


    /**
     * Each override passes its arguments unchanged to the superclass, so queries behave exactly as
     * the inherited source does. lookupPublic creates a new instance per call.
     */
    private class MiniDnsSource extends org.minidns.source.a_2 {
        @Override
        public org.minidns.dnsqueryresult.a_2 d(DnsMessage message, InetAddress address, int port) throws IOException {
            return super.d(message, address, port);
        }

        @Override
        protected DnsMessage e(DnsMessage message, InetAddress address, int port) throws IOException {
            return super.e(message, address, port);
        }

        @Override
        protected DnsMessage f(DnsMessage message, InetAddress address, int port) throws IOException {
            return super.f(message, address, port);
        }
    }

}
