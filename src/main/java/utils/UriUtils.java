/*
 * Builds a lower-cased scheme-and-host key in the root locale.
 */
package utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * URI helpers of the router.
 */
public class UriUtils {

    /** "scheme://host", lower case; an empty part is left empty. */
    public static String schemeHost(String scheme, String host) {
        String s = TextUtils.isEmpty(scheme) ? "" : scheme.toLowerCase(Locale.ROOT);
        String h = TextUtils.isEmpty(host) ? "" : host.toLowerCase(Locale.ROOT);
        // Null and Example.COM give ://example.com, because the separator is always written.
        return s + "://" + h;
    }
}
