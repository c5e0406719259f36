/*
 * Router-registered cache provider that builds one LruBitmapCache on first request and shrinks it
 * when the system asks for memory. The size comes once from AppUtil.getMemoryPercenter. trimMemory
 * halves it at UI-hidden or deeper levels, after the CacheManager base logic. tryRelease empties
 * it before the base logic.
 */
package app.imagecache;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;

import com.heytap.cdo.component.annotation.RouterService;
import com.nearme.cache.BasicCacheProvider;
import com.nearme.cache.CacheManager;
import com.nearme.cache.Clearable;
import com.nearme.common.util.AppUtil;

@RouterService(interfaces = {BasicCacheProvider.class})
public final class ImageCacheManager extends CacheManager implements BasicCacheProvider {

    private Clearable mImageCache;

    // -1 means the size has not been computed yet.
    private int mImageCacheSize = -1;

    private static boolean isLowMemoryDevice() {
        ActivityManager am = (ActivityManager) AppUtil.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager the device is treated as low-memory, which selects the
        // smaller argument of 12.
        if (am == null) {
            return true;
        }
        return am.isLowRamDevice();
    }

    public Clearable getImageMemoryCache() {
        if (mImageCache == null) {
            if (-1 == mImageCacheSize) {
                mImageCacheSize = isLowMemoryDevice() ? AppUtil.getMemoryPercenter(AppUtil.getAppContext(), 12) : AppUtil.getMemoryPercenter(AppUtil.getAppContext(), 25);
            }
            mImageCache = new LruBitmapCache(mImageCacheSize);
        }
        return mImageCache;
    }

    @Override
    public void trimMemory(int level) {
        super.trimMemory(level);
        // Levels at or above UI_HIDDEN trim to half the computed size, e.g. 1000 becomes 500,
        // without sparing protected keys.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // 20
            Clearable cache = mImageCache;
            if (cache != null && cache instanceof LruBitmapCache) {
                ((LruBitmapCache) cache).trimToSize(mImageCacheSize / 2, false);
            }
        }
    }

    @Override
    public void tryRelease() {
        Clearable cache = mImageCache;
        if (cache != null) {
            cache.clear();
        }

        super.tryRelease();
    }
}
