/*
 * Tells whether the caller runs on the main thread by comparing it with the main looper's thread,
 * which is captured once when the class loads.
 */
package thor.util;

import android.os.Looper;

public class ThreadUtil {
    static Thread mainThread;

    static {
        mainThread = Looper.getMainLooper().getThread();
    }

    public static boolean isMainThread() {
        return mainThread == Thread.currentThread();
    }
}
