/*
 * Keeps entries in memory by key and treats an entry as valid only if it has a non-empty path
 * naming a file that exists at the time of the check.
 */
package tempfile;

import app.util.StringUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileCache implements Cache {
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    @Override
    public boolean hasEntries() {
        return !entries.isEmpty();
    }

    @Override
    public boolean contains(String key) {
        return entries.containsKey(key);
    }

    @Override
    public boolean isValid(String key) {
        Entry entry = entries.get(key);
        if (entry != null && !StringUtils.isEmpty(entry.path)) {
            return new File(entry.path).exists();
        }
        return false;
    }

    @Override
    public void put(Entry entry) {
        // Replaces any entry with the same key; ConcurrentHashMap rejects a null key with a
        // NullPointerException.
        entries.put(entry.key, entry);
    }

    @Override
    public void remove(String key) {
        entries.remove(key);
    }
}
