/*
 * A RequestOptions preset. Its constructor applies both settings to itself, so each new instance
 * starts with them, and callers can still override them or apply more options.
 */
package imagecore;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Defaults of every image request: full colour depth, decoded data and resized results cached on
 * disk as Glide decides.
 */
public class DefaultImageOptions extends RequestOptions {
    public DefaultImageOptions() {
        format(DecodeFormat.PREFER_ARGB_8888);
        diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }
}
