/*
 * Strategy interface that takes a list of resolved addresses and returns them reordered or
 * filtered.
 */
package app.dns;

import java.net.InetAddress;
import java.util.List;

/**
 * IP优选策略
 *
 */
public interface AddressSorter {

    List<InetAddress> sort(List<InetAddress> list);

}
