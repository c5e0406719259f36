// Stand-in for the maker's log SDK "Nogger" (com.heytap.log, not available): its settings.
// Levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error.
package com.heytap.log;

import android.content.Context;

import java.io.File;

public class Settings {

    public interface IImeiProvider {
        String getImei();
    }

    public interface IOpenIdProvider {
        String getGuid();

        String getOuid();

        String getDuid();
    }

    final Context context;
    final String logName;
    final String appId;
    final String appSecret;
    final IOpenIdProvider openIdProvider;
    final int consoleLevel;
    final int fileLevel;
    private boolean debug;

    private Settings(Builder builder) {
        this.context = builder.context;
        this.logName = builder.logName;
        this.appId = builder.appId;
        this.appSecret = builder.appSecret;
        this.openIdProvider = builder.openIdProvider;
        this.consoleLevel = builder.consoleLevel;
        this.fileLevel = builder.fileLevel;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /** Where the log file is kept: <files>/nogger/<logName>.log. */
    public File getLogFile() {
        return new File(new File(context.getFilesDir(), "nogger"), logName + ".log");
    }

    public static class Builder {
        private final Context context;
        private final String logName;
        private final String appId;
        private final String appSecret;
        private final IOpenIdProvider openIdProvider;
        private int consoleLevel = 4;
        private int fileLevel = 2;

        public Builder(Context context, String logName, String appId, String appSecret,
                       IImeiProvider imeiProvider, IOpenIdProvider openIdProvider) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.logName = logName;
            this.appId = appId;
            this.appSecret = appSecret;
            this.openIdProvider = openIdProvider;
        }

        public Builder consoleLogLevel(int level) {
            this.consoleLevel = level;
            return this;
        }

        public Builder fileLogLevel(int level) {
            this.fileLevel = level;
            return this;
        }

        public Settings build() {
            return new Settings(this);
        }
    }
}
