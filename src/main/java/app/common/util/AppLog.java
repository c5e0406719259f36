/*
 * Routes app logging through a single static Nogger that stays null until init2 runs, so debug,
 * info, warn and error calls made before that are silently dropped. init2 builds Settings with an
 * open-ID provider that returns no GUID but supplies the DUID and OUID from OpenIdHelper.
 * LogConfig is a separate immutable holder that hands a context, log name and directory path to
 * LogService.Config.
 */
package app.common.util;

import android.content.Context;

import androidx.annotation.NonNull;

import app.router.CdoRouter;

import com.heytap.log.Nogger;
import com.heytap.log.Settings;
import com.nearme.common.util.AppUtil;
import com.nearme.common.util.OpenIdHelper;
import com.nearme.log.LogService;

import java.io.File;

public class AppLog {

    /**
     * Each call to init2 replaces this with a new instance, and every later log call goes to that
     * instance.
     */
    private static Nogger nogger = null;
    private static LogService logger = CdoRouter.getService(LogService.class);

    public static void debug(String tag, String msg) {
        if (nogger != null) {
            nogger.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (nogger != null) {
            nogger.e(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (nogger != null) {
            nogger.i(tag, msg);
        }

    }

    public static void init2(Context context) {
        Settings.IOpenIdProvider opendIdProvider = new Settings.IOpenIdProvider() {

            @Override
            public String getGuid() {
                return null;
            }

            @Override
            public String getDuid() {
                return OpenIdHelper.getDUID();
            }

            @Override
            public String getOuid() {
                return OpenIdHelper.getOUID();
            }
        };
        // Console level is 1 for a debuggable build and 4 otherwise, while the file level is fixed
        // at 2; these numbers are passed to the library as they are.
        Settings settings = new Settings.Builder(context, "installer-app-detail", "YOUR_APP_ID",
                "YOUR_APP_SECRET", null, opendIdProvider)
                .consoleLogLevel(AppUtil.isDebuggable(context) ? 1 : 4)
                .fileLogLevel(2)
                .build();
        // Uses the same debuggable check that chose the console level.
        settings.setDebug(AppUtil.isDebuggable(context));
        nogger = new Nogger();
        nogger.init(settings);
    }

    public static void warn(String tag, String msg) {
        if (nogger != null) {
            nogger.w(tag, msg);
        }

    }

    public static class LogConfig implements LogService.Config {

        @NonNull
        private final Context context;
        @NonNull
        private final String logName;
        @NonNull
        private final File logDir;

        public LogConfig(@NonNull Context mContext, @NonNull String logName, @NonNull File logDir) {
            this.context = mContext;
            this.logName = logName;
            this.logDir = logDir;
        }

        @NonNull
        @Override
        public String getLogDirPath() {
            // Resolved to an absolute path on every call rather than stored, so it always reflects
            // the File given to the constructor.
            return logDir.getAbsolutePath();
        }

        @NonNull
        @Override
        public String getLogName() {
            return logName;
        }

        @NonNull
        @Override
        public Context getContext() {
            return context;
        }
    }

}
