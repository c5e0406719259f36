/*
 * getUrl parses the URL once and adds each parameter to a builder of it through appendIfAbsent,
 * which looks the key up in the parsed original. The two quality strings are process-wide
 * settings, read on every call, and getDefaultUrl is the call without corners or webp.
 */
package util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Request URLs of images on the image CDN: the wanted size (w, h, in pixels), the image quality
 * (iq, separately for static images and GIFs), rounded corners (rc) and animated webp (f=webp) go
 * into the query. Only http(s) URLs are changed; parameters already in the URL are kept.
 */
public class ImageUrlUtil {
    /**
     * Null or empty adds no iq parameter; volatile so a value set on one thread is seen by loads
     * on others.
     */
    private static volatile String sStaticQuality;
    private static volatile String sGifQuality;

    public static void setStaticImageQuality(String quality) {
        sStaticQuality = quality;
    }

    public static void setGifImageQuality(String quality) {
        sGifQuality = quality;
    }

    public static String getDefaultUrl(Context context, String url, int width, int height) {
        return getUrl(context, url, width, height, false, false);
    }

    public static String getUrl(Context context, String url, int width, int height, boolean roundedCorners, boolean dynamicWebp) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon();
        // A width or height of zero or less adds nothing, so 0 can be passed for an unknown side.
        if (width > 0) {
            appendIfAbsent(uri, builder, "w", String.valueOf(width));
        }
        if (height > 0) {
            appendIfAbsent(uri, builder, "h", String.valueOf(height));
        }
        // The choice rests only on the path suffix in lower case: a path ending in /a.GIF takes
        // the GIF quality, and a .gif seen only in the query does not.
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        String quality = path.endsWith(".gif") ? sGifQuality : sStaticQuality;
        if (!TextUtils.isEmpty(quality)) {
            appendIfAbsent(uri, builder, "iq", quality);
        }
        if (roundedCorners) {
            appendIfAbsent(uri, builder, "rc", "1");
        }
        if (dynamicWebp) {
            appendIfAbsent(uri, builder, "f", "webp");
        }
        return builder.build().toString();
    }

    private static void appendIfAbsent(Uri uri, Uri.Builder builder, String key, String value) {
        // The lookup uses the original URI, not the builder: a URL already carrying w=100, asked
        // for 200 by 300, keeps w=100 and gains h=300.
        if (uri.isHierarchical() && uri.getQueryParameter(key) == null) {
            builder.appendQueryParameter(key, value);
        }
    }
}
