/*
 * Prefixes each message with the first stack frame outside this class and the runtime, naming the
 * caller without a tag argument.
 */
package applog;

import android.util.Log;

/**
 * Log lines of the app's settings helpers, tagged with the calling class and method.
 */
public class LogUtils2 {
    private static final String TAG = "AppDetail";

    public static void debug(String msg) {
        Log.d(TAG, caller() + msg);
    }

    public static void error(String msg) {
        Log.e(TAG, caller() + msg);
    }

    private static String caller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement e : stack) {
            String cls = e.getClassName();
            // Skips this class and java. and dalvik. frames, which getStackTrace also lists; a
            // frame in com.example.Foo.bar gives "Foo.bar: ".
            if (!cls.equals(LogUtils2.class.getName()) && !cls.startsWith("java.") && !cls.startsWith("dalvik.")) {
                return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName() + ": ";
            }
        }
        // The prefix is empty when every frame is skipped.
        return "";
    }
}
