/*
 * Keeps each cache entry as one file in a directory, named by its key, holding an 8-byte expiry
 * time followed by the data, and tracks the total bytes of those files in currentSize. currentSize
 * starts at -1, meaning "not yet scanned"; lookup, put, trimTo, size and removeEntry run
 * ensureInit first, which sums the directory's file lengths once. put calls trimTo when a write
 * would pass the limit, and so does setMaxSize through BaseCache; trimTo deletes files oldest
 * last-modified first until the total fits. lookup, put and removeEntry take no lock themselves
 * and rely on the BaseCache get, put and setMaxSize paths, or on remove and clear here, to hold
 * it.
 */
package cache2;

import app.cache.CacheEntry;
import app.cache2.CacheConfig;
import cache.BaseCache;
import cache.CacheCodec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Size-bounded cache of one file per entry in a directory. A file holds the expiry time (8 bytes)
 * and the data. When a put would pass the limit, the least recently written files are deleted down
 * to 90% of it.
 */
public class DiskCache extends BaseCache {
    private File dir;
    private long maxSizeBytes;
    /**
     * -1 marks the total as unknown until the directory is scanned; configure sets it back to -1
     * when the directory changes.
     */
    private long currentSize = -1;

    public DiskCache(CacheCodec codec, File dir, long maxSizeBytes) {
        super(codec);
        this.dir = dir;
        this.maxSizeBytes = maxSizeBytes;
    }

    @Override
    public void configure(CacheConfig config) {
        if (config != null && config.getCacheDir() != null) {
            dir = config.getCacheDir();
            // Reset before super.configure, whose setMaxSize trims, so that trim rescans the new
            // directory instead of using the old directory's total.
            currentSize = -1;
        }
        super.configure(config);
    }

    @Override
    public void init() {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Counts every entry listed, so files not written by put also count toward the limit; if
        // listFiles returns null the total stays 0.
        currentSize = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                currentSize += f.length();
            }
        }
    }

    private void ensureInit() {
        if (currentSize < 0) {
            init();
        }
    }

    private File fileOf(String key) {
        return new File(dir, key);
    }

    @Override
    public CacheEntry lookup(String key) {
        ensureInit();
        File f = fileOf(key);
        if (!f.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            long expireTime = in.readLong();
            // The data length is the file length less the 8-byte header, never below 0; a file
            // shorter than 8 bytes fails in readLong with an EOFException and is removed in the
            // catch.
            byte[] data = new byte[(int) Math.max(0, f.length() - 8)];
            in.readFully(data);
            // An expired file is deleted on read, so lookup, and contains through it, also frees
            // space.
            if (expireTime < System.currentTimeMillis()) {
                removeEntry(key);
                return null;
            }
            CacheEntry entry = new CacheEntry();
            entry.setData(data);
            // The ttl is set to the time left, not the ttl first stored; a file expiring at 10000
            // read at 4000 gives 6000.
            entry.setTtl(expireTime - System.currentTimeMillis());
            return entry;
        } catch (IOException e) {
            // An unreadable file is deleted so later lookups miss it instead of failing again.
            removeEntry(key);
            return null;
        }
    }

    @Override
    public void put(String key, CacheEntry entry) {
        ensureInit();
        // The 8 is the expiry long written before the data.
        long size = entry.size() + 8;
        if (currentSize + size > maxSizeBytes) {
            // Example: limit 1000, total 950, a 100-byte write gives 1050 > 1000, so the target is
            // about 900 less 100, about 800, leaving room after the write; when size exceeds 90%
            // of the limit the target is negative and trimTo deletes every file.
            trimTo((long) (maxSizeBytes * 0.9f) - size);
        }
        // Deleting the old file first takes its length off currentSize, so rewriting a key doesn't
        // count both versions.
        removeEntry(key);
        File f = fileOf(key);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeLong(entry.getExpireTime());
            out.write(entry.getData());
        } catch (IOException e) {
            // A failed write drops the partial file; currentSize was not raised, and the old
            // version was already removed above.
            f.delete();
            return;
        }
        // Adds the real file length rather than size, so the total matches what init would count.
        currentSize += f.length();
    }

    @Override
    protected boolean contains(String key) {
        // Reads the whole file, and deletes it if it has expired or can't be read.
        return lookup(key) != null;
    }

    @Override
    public void trimTo(long sizeBytes) {
        ensureInit();
        if (currentSize <= sizeBytes) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Oldest lastModified first; put rewrites a key's file, so the order follows the last
        // write, not the last read.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            // Stops as soon as the total fits; a file that fails to delete is passed over and its
            // length stays counted.
            if (currentSize <= sizeBytes) {
                break;
            }
            long len = f.length();
            if (f.delete()) {
                currentSize -= len;
            }
        }
    }

    @Override
    public long size() {
        ensureInit();
        return currentSize;
    }

    @Override
    public <K> void remove(K key) {
        lock();
        try {
            removeEntry(toKey(key));
        } finally {
            unlock();
        }
    }

    private void removeEntry(String key) {
        ensureInit();
        File f = fileOf(key);
        if (f.exists()) {
            long len = f.length();
            if (f.delete()) {
                currentSize -= len;
            }
        }
    }

    @Override
    public void clear() {
        lock();
        try {
            beforeClear();
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            // Set to 0 even if some deletes failed.
            currentSize = 0;
            afterClear();
        } finally {
            unlock();
        }
    }

    @Override
    public void setMaxSize(long maxSize) {
        // The new limit is stored before BaseCache.setMaxSize trims to it, so later puts measure
        // against it.
        this.maxSizeBytes = maxSize;
        super.setMaxSize(maxSize);
    }
}
