/*
 * Sends log lines to one optional LogDelegate, falling back to android.util.Log when none is set.
 * The static block runs when the class is first loaded. It hooks the logging of
 * DownloadManagerFactory and CmLog into the same path, so those libraries follow whatever delegate
 * is set later. Before Logger2 is first used, those hooks are not installed. The logX methods
 * prefix the tag with "[THOR_APP]-", while messages bridged from the two libraries keep their tags
 * unchanged.
 */
package thor.util;

import android.util.Log;

import androidx.annotation.NonNull;

import app.percent.DownloadRecord;
import download.api.DownloadManagerFactory;
import logging.CmLog;

public class Logger2 {

    /**
     * Read on every log call, so replacing it through setDelegate takes effect for both direct
     * calls and library hooks.
     */
    private static LogDelegate delegate;

    public interface LogDelegate {
        void d(String tag, String msg);

        void e(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);
    }

    static {
        // route DownloadManagerFactory logs through the delegate
        DownloadManagerFactory.INSTANCE.reportRecord(new DownloadRecord() {
            // Each bridged call reads delegate at call time rather than capturing it, which is why
            // a delegate set after class loading still receives library logs.
            @Override
            public void d(@NonNull String tag, @NonNull String message) {
                if (delegate != null) {
                    delegate.d(tag, message);
                } else {
                    Log.d(tag, message);
                }
            }

            @Override
            public void i(@NonNull String tag, @NonNull String message) {
                if (delegate != null) {
                    delegate.i(tag, message);
                } else {
                    Log.i(tag, message);
                }
            }

            @Override
            public void w(@NonNull String tag, @NonNull String message) {
                if (delegate != null) {
                    delegate.w(tag, message);
                } else {
                    Log.w(tag, message);
                }
            }
        });

        // route CmLog logs through the delegate
        CmLog.setDelegate(new CmLog.LogDelegate() {
            @Override
            public void d(String tag, String msg) {
                if (delegate != null) {
                    delegate.d(tag, msg);
                } else {
                    Log.d(tag, msg);
                }
            }

            @Override
            public void e(String tag, String msg) {
                if (delegate != null) {
                    delegate.e(tag, msg);
                } else {
                    Log.e(tag, msg);
                }
            }

            @Override
            public void w(String tag, String msg) {
                if (delegate != null) {
                    delegate.w(tag, msg);
                } else {
                    Log.w(tag, msg);
                }
            }
        });
    }

    /**
     * Example: logDebug("Net", "x") reaches the delegate's d, or Log.d, with the tag
     * "[THOR_APP]-Net".
     */
    public static void logDebug(String tag, String msg) {
        if (delegate != null) {
            delegate.d("[THOR_APP]-" + tag, msg);
        } else {
            Log.d("[THOR_APP]-" + tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (delegate != null) {
            delegate.e("[THOR_APP]-" + tag, msg);
        } else {
            Log.e("[THOR_APP]-" + tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (delegate != null) {
            delegate.i("[THOR_APP]-" + tag, msg);
        } else {
            Log.i("[THOR_APP]-" + tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (delegate != null) {
            delegate.w("[THOR_APP]-" + tag, msg);
        } else {
            Log.w("[THOR_APP]-" + tag, msg);
        }
    }

    /**
     * Passing null restores the android.util.Log fallback for direct and bridged logging alike.
     */
    public static void setDelegate(LogDelegate delegate1) {
        delegate = delegate1;
    }
}
