/*
 * Turns on the statistics SDK's own error capture, then makes CrashHandler the default handler,
 * chained to the previous default.
 */
package app.crash;

import android.content.Context;

import app.stat.CdoStatManager;

public class CrashHandlerInstaller {
    public static void install(Context context) {
        CdoStatManager.catchErrorByStatisticsSdk(context);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }
}
