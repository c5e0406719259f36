/*
 * Shares one CacheManager instance across the app; initialize passes it a Context.
 */
package thor.util;

import android.content.Context;

import com.nearme.cache.CacheManager;

public class CacheHelper {

    public static CacheManager cache = new CacheManager();

    public static void initialize(Context ctx) {
        cache.initial(ctx);
    }

}
