/*
 * Supplies a string value: the static cached field when it is non-empty, otherwise a fresh
 * ValueSource lookup for the given context.
 */
package http2;

import android.content.Context;
import android.text.TextUtils;

import source.ValueSource;

public class CachedValueProvider {
    private static volatile String cachedValue = "";

    public static String getCachedValue(Context context) {
        if (TextUtils.isEmpty(cachedValue)) {
            return ValueSource.getValue(context);
        }
        return cachedValue;
    }
}
