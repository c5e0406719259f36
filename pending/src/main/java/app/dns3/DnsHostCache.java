/*
 * Holds the DNS records for one name, indexes each record by a digest of its data bytes, and
 * counts failures. The index is built once, in the constructor, from the list passed in. Once more
 * than ten failures are recorded, it empties that list and lowers the weight of the associated
 * DnsServer.
 */
package app.dns3;

import com.nearme.network.dns.server.DnsServer;

import dns.ByteDigest;

import java.util.HashMap;
import java.util.List;

public class DnsHostCache {

    private String name;

    private List<DnsRecord> records;

    private HashMap<String, DnsRecord> indexByHost = new HashMap<String, DnsRecord>();

    private int failureCount = 0;

    private DnsServer dnsServer;

    public DnsHostCache(String name, List<DnsRecord> records, DnsServer dnsServer) {
        this.name = name;
        this.records = records;
        this.dnsServer = dnsServer;
        buildIndex();
    }

    private void buildIndex() {
        if (records != null && records.size() > 0) {
            for (DnsRecord record : records) {
                // Records whose data produce the same digest share one key, so the later record in
                // the list replaces the earlier one in the index.
                indexByHost.put(ByteDigest.digest(record.getData()), record);
            }
        }
    }

    public List<DnsRecord> getRecords() {
        return records;
    }

    public boolean hasRecords() {
        return records != null && records.size() > 0;
    }

    public void recordFailure() {
        failureCount++;

        // The eleventh call is the first to trigger this. The count is never reset, so every later
        // call clears the list and reduces the server weight again.
        if (failureCount > 10) {
            // This clears the very list object handed to the constructor, so the caller's list is
            // emptied as well.
            records.clear();
            dnsServer.reduceWeight();
        }
    }

    public static final class DnsRecord {

        private String name;
        private byte[] data;

        public DnsRecord(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }

        public String getName() {
            return name;
        }

        public byte[] getData() {
            return data;
        }
    }

}
