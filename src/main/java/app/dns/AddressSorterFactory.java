/*
 * Hands out AddressSorter instances for a preference code string, creating each one once and
 * reusing it from a static map afterwards. Codes 0 to 3 map to identity, IPv4-first, IPv6-first
 * and IPv4-only sorting.
 */
package app.dns;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于获取AddressSorter的工厂类
 *
 */
public class AddressSorterFactory {

    /**
     * AddressSorter缓存
     */
    private static Map<String, AddressSorter> sSorterCache = new HashMap<String, AddressSorter>();

    public static AddressSorter getSorter(String IPPreference) {
        AddressSorter addressSorter = sSorterCache.get(IPPreference);
        if (addressSorter != null) {
            return addressSorter;
        }
        // Any other code leaves the sorter null. That null is stored and returned, and later calls
        // rebuild it because the map lookup also yields null.
        switch (IPPreference) {
            case "0":
                addressSorter = new IdentityAddressSorter();
                break;
            case "1":
                addressSorter = new Ipv4FirstAddressSorter();
                break;
            case "2":
                addressSorter = new Ipv6FirstAddressSorter();
                break;
            case "3":
                addressSorter = new Ipv4OnlyAddressSorter();
                break;
        }
        sSorterCache.put(IPPreference, addressSorter);
        return addressSorter;
    }

}
