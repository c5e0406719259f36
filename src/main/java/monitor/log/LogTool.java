/*
 * Passes straight through to Android's Log.w, so the throwable's stack trace is logged with the
 * message under the caller's tag.
 */
package monitor.log;

import android.util.Log;

/**
 * The monitor's log: warnings to logcat with the caller's tag.
 */
public class LogTool {

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
