/*
 * Places IPv6 addresses ahead of IPv4 ones in a new list, with each group keeping its input order;
 * a null input gives null.
 */
package app.dns;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * V6优先
 *
 */
public class Ipv6FirstAddressSorter implements AddressSorter {

    @Override
    public List<InetAddress> sort(List<InetAddress> list) {
        List<InetAddress> inet4AddressList = new ArrayList<>();
        List<InetAddress> inet6AddressList = new ArrayList<>();
        List<InetAddress> inetAddresses = new ArrayList<>();
        if (list != null) {
            for (InetAddress inetAddress : list) {
                if (inetAddress instanceof Inet4Address) {
                    inet4AddressList.add(inetAddress);
                } else if (inetAddress instanceof Inet6Address) {
                    inet6AddressList.add(inetAddress);
                }
            }
            // Example: [v4a, v6a, v4b] becomes [v6a, v4a, v4b], and the input list is left as it
            // was.
            inetAddresses.addAll(inet6AddressList);
            inetAddresses.addAll(inet4AddressList);
            return inetAddresses;
        }
        return null;
    }

}
