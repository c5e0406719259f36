/*
 * Glide's LRU memory cache with a byte limit. It also records one screen's pixel count at
 * construction, for later reads.
 */
package imagecache;

import android.util.DisplayMetrics;

import com.bumptech.glide.load.engine.cache.LruResourceCache;

/**
 * Memory cache of decoded images, limited to the given number of bytes (taken from the memory size
 * calculator). The display metrics are kept for the size the cache was made for.
 */
public class SizedMemoryCache extends LruResourceCache {
    private final int screenPixels;

    public SizedMemoryCache(long size, DisplayMetrics displayMetrics) {
        super(size);
        // Null metrics give 0, and 1080x2400 gives 2,592,000 pixels. The value is fixed here, so
        // it does not follow later rotation or resizing.
        this.screenPixels = displayMetrics == null ? 0 : displayMetrics.widthPixels * displayMetrics.heightPixels;
    }

    /** Number of pixels of one screen when the cache was made. */
    public int getScreenPixels() {
        return screenPixels;
    }
}
