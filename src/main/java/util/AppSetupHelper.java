/*
 * init runs once per process. On API 28 and above, it gives the WebView a data folder suffixed
 * with the process name, unless this is the main process, whose name equals the package name.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.nearme.common.util.AppUtil;

/**
 * Per-process set-up at start: a process other than the main one gets its own WebView data
 * folder (from Android 9 the WebView refuses to share one folder between processes).
 */
public class AppSetupHelper {

    private static volatile boolean sDone = false;

    public static void init() {
        if (sDone) {
            return;
        }
        // Set before the checks, so a call that returns early is not tried again.
        sDone = true;
        Context context = AppUtil.getAppContext();
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String processName = AppUtil.myProcessName(context);
        if (processName != null && !processName.equals(context.getPackageName())) {
            try {
                // A process named app:web gets the suffix app_web. The call must come before any
                // WebView is used in the process, and anything it throws is caught.
                WebView.setDataDirectorySuffix(processName.replace(':', '_'));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
