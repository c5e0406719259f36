/*
 * Static logging front end. It sends debug, warn and error messages to an installed delegate, and
 * to android.util.Log when none is set.
 */
package logging;

import android.util.Log;

public class CmLog {

    /**
     * 替换默认的日志输出；日志tag会加上前缀[CM]-
     */
    public static void setDelegate(LogDelegate delegate) {
        CmLog.delegate = delegate;
    }

    public static void debug(String tag, String msg) {
        tag = "[CM]-" + tag;
        // Read once into a local so that a concurrent setDelegate(null) cannot land between the
        // null check and the call.
        LogDelegate logDelegate = delegate;
        if (logDelegate != null) {
            logDelegate.d(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        tag = "[CM]-" + tag;
        LogDelegate logDelegate = delegate;
        if (logDelegate != null) {
            logDelegate.w(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        tag = "[CM]-" + tag;
        LogDelegate logDelegate = delegate;
        if (logDelegate != null) {
            logDelegate.e(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    public interface LogDelegate {

        void d(String tag, String msg);

        void e(String tag, String msg);

        void w(String tag, String msg);
    }

    /**
     * Starts as null, and setting it back to null returns output to android.util.Log.
     */
    private static LogDelegate delegate;
}
