/*
 * Address sorter that returns the given list instance unchanged, null included, keeping the
 * resolver's order.
 */
package app.dns;

import java.net.InetAddress;
import java.util.List;

/**
 * IdentityAddressSorter
 *
 */
public class IdentityAddressSorter implements AddressSorter {

    @Override
    public List<InetAddress> sort(List<InetAddress> list) {
        return list;
    }

}
