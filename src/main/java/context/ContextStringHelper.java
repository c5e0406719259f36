/*
 * Returns an empty string for any context, including null.
 */
package context;

import android.content.Context;

public final class ContextStringHelper {

    public static String getEmptyString(Context context) {
        return "";
    }
}
