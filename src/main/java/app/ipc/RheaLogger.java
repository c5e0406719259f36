/*
 * Writes debug-level Android log lines under the tag RheaIPC, prefixed by the caller's tag and
 * "::", while the static enabled flag is true.
 */
package app.ipc;

import android.util.Log;

public class RheaLogger {

    public static boolean enabled = true;

    public static final void logMessage(String tag, String message) {
        if (enabled) {
            Log.d("RheaIPC", tag + "::" + message);
        }
    }

    public static final void logError(String tag, Exception ec) {
        if (enabled && ec != null) {
            Log.d("RheaIPC", tag + "::" + ec.getMessage());
        }
    }
}
