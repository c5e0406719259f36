/*
 * Keeps one process-wide Android Context for the other helpers. getContext throws
 * IllegalAccessError until setContext has stored a non-null value.
 */
package thor.util;

import android.content.Context;

public final class AppContext {
    private static Context context = null;
    private static Callback callback;

    public static Context getContext() {
        if (context == null) {
            throw new IllegalAccessError("application context has not set!");
        }
        return context;
    }

    public static void setCallback(Callback callback1) {
        callback = callback1;
    }

    public static void setContext(Context context1) {
        context = context1;
    }

    public interface Callback {
    }
}
