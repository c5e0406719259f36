/*
 * Reorders resolved addresses so every IPv4 address comes before every IPv6 one, keeping the
 * original order inside each group; a null input gives null.
 */
package app.dns;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * V4优先
 *
 */
public class Ipv4FirstAddressSorter implements AddressSorter {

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
            // Example: [v6a, v4a, v6b, v4b] becomes [v4a, v4b, v6a, v6b]. The result is a new list
            // and the input is not modified.
            inetAddresses.addAll(inet4AddressList);
            inetAddresses.addAll(inet6AddressList);
            return inetAddresses;
        }
        return null;
    }

}
