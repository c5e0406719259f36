/*
 * Wraps another resolver, falling back to the interface's SYSTEM resolver when the delegate is
 * null. When NetAppUtil's strategy map holds an entry for the exact host string, the result passes
 * through that AddressSorter before it is returned. Exceptions from the underlying lookup
 * propagate unchanged.
 */
package app.dns2;

import app.dns.AddressSorter;

import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;
import com.nearme.okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

/**
 * 使用按域名配置的AddressSorter对解析出的ip列表进行排序
 */
public class StrategyDns implements Dns {
    private Dns delegate;

    private Dns defaultResolver = SYSTEM;

    public StrategyDns(Dns delegate) {
        this.delegate = delegate;
    }


    /**
     * Builds one address per line, each followed by a newline; a null list gives null. It feeds
     * only the debug logs.
     */
    private String joinAddresses(List<InetAddress> list) {
        if (list != null) {
            StringBuffer values = new StringBuffer();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                values.append(((InetAddress) it.next()).toString()).append("\n");
            }
            return values.toString();
        }
        return null;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<InetAddress> list;
        if (delegate != null) {
            list = delegate.lookup(host);

        } else {
            //系统DNS
            list = defaultResolver.lookup(host);

        }
        // The map is read twice, once for this check and once to fetch the sorter. Hosts without
        // an entry get the resolver's list unchanged.
        if (NetAppUtil.getDnsStrategyMap().get(host) != null) {
            LogUtility.debug("dns-strategy", "lookup arrange before: " + joinAddresses(list));
            List<InetAddress> arrangedList = ((AddressSorter) NetAppUtil.getDnsStrategyMap().get(host)).sort(list);
            LogUtility.debug("dns-strategy", "lookup arrange after: " + joinAddresses(arrangedList));
            return arrangedList;
        }
        return list;
    }
}
