/*
 * Filters resolved addresses down to the IPv4 ones, in their original order, and returns them in a
 * new list. A null input gives null, and an IPv6-only input gives an empty list.
 */
package app.dns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Only V4
 *
 */
public class Ipv4OnlyAddressSorter implements AddressSorter {

    @Override
    public List<InetAddress> sort(List<InetAddress> list) {
        List<InetAddress> inet4AddressList = new ArrayList<>();
        List<InetAddress> inetAddresses = new ArrayList<>();
        if (list != null) {
            for (InetAddress inetAddress : list) {
                if (inetAddress instanceof Inet4Address) {
                    inet4AddressList.add(inetAddress);
                }
            }
            inetAddresses.addAll(inet4AddressList);
            return inetAddresses;
        }
        return null;
    }

}
