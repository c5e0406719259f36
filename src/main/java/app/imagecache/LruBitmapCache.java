/*
 * Bitmap store with a byte-count limit. An access-ordered LinkedHashMap lists the least recently
 * used entries first. Trimming walks from there, subtracting each bitmap's bytes from size until
 * size reaches the target. Keys listed in keys can be spared on a first pass.
 */
package app.imagecache;

import android.graphics.Bitmap;

import com.nearme.cache.Clearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruBitmapCache implements Clearable {

    private final LinkedHashMap<String, Bitmap> map;

    private final ArrayList<String> keys;

    /** Size of this cache in units. Not necessarily the number of elements. */
    private int size;

    private final int maxSize;

    public LruBitmapCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The true flag orders entries by access, so eviction starts at the least recently touched
        // one.
        this.map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
        this.keys = new ArrayList<String>();
    }

    private int sizeOf(String key, Bitmap value) {
        // E.g. 100 rows of 400 bytes count as 40000.
        return value.getRowBytes() * value.getHeight();
    }

    private synchronized void evict(int maxSize, boolean keepKeyMapCache) {
        Iterator<Map.Entry<String, Bitmap>> iterator = map.entrySet().iterator();
        while (size > maxSize && iterator.hasNext()) {
            Map.Entry<String, Bitmap> entry = iterator.next();
            if (entry == null) {
                iterator.remove();
                continue;
            }

            String key = entry.getKey();
            // Protected keys are skipped, so this pass may end with size still above the target.
            if (keepKeyMapCache && keys.contains(key)) {
                continue;
            }

            Bitmap bitmap = entry.getValue();
            size -= sizeOf(key, bitmap);
            iterator.remove();
        }
    }

    public synchronized void trimToSize(int maxSize, boolean keepKeyMapCache) {
        // A negative size, or a non-zero size with no entries, leaves the map untouched.
        if (size < 0 || (map.isEmpty() && size != 0)) {
            return;
        }

        if (size <= maxSize || map.isEmpty()) {
            return;
        }
        if(keepKeyMapCache){
            evict(maxSize, true);
            if (size > maxSize && map.size() > 0) {
                evict(maxSize, false);
            }
        }else {
            evict(maxSize, false);
        }
    }

    @Override
    public void clear() {
        // Target -1 is below any non-negative size, so every entry is removed.
        trimToSize(-1, false);
    }

    @Override
    public final synchronized String toString() {
        return String.format("LruCache[maxSize=%d]", maxSize);
    }
}
