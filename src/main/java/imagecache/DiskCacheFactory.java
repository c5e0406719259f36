/*
 * Points Glide's LRU disk cache at a fixed folder under the app cache directory. The supplier
 * resolves the folder lazily, when Glide builds the cache.
 */
package imagecache;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

/**
 * Image disk cache in the app's cache directory ("image_manager_disk_cache"), up to maxSize bytes.
 */
public class DiskCacheFactory extends DiskLruCacheFactory {
    public DiskCacheFactory(final Context context, long maxSize) {
        super(() -> new File(context.getCacheDir(), "image_manager_disk_cache"), maxSize);
    }
}
