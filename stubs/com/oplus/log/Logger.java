// Stand-in for the maker's log SDK (com.oplus.log, not available). Writes each line at or above
// the file level to <logFilePath>/<processName>.log and, when asked, at or above the console level
// to logcat. The real SDK uploads logs to the maker's trace servers; this stand-in knows no such
// server, so upload, check and report tell their listener that nothing was sent.
package com.oplus.log;

import android.content.Context;
import android.util.Log;

import com.oplus.log.uploader.IHttpDelegate;
import com.oplus.log.uploader.UploadManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

    private static final String NO_SERVER = "no log upload server in this build";

    private final String processName;
    private final File logFile;
    private final int fileLevel;
    private final int consoleLevel;
    private final IHttpDelegate httpDelegate;
    private final Settings.IOpenIdProvider openIdProvider;
    private final ISimpleLog simpleLog = new SimpleLog();
    private UploadManager.UploaderListener uploaderListener;
    private UploadManager.ReportUploaderListener reporterListener;

    private Logger(Builder builder, Context context) {
        this.processName = builder.processName == null || builder.processName.isEmpty()
                ? context.getPackageName() : builder.processName;
        String dir = builder.logFilePath != null ? builder.logFilePath
                : new File(context.getFilesDir(), "log").getAbsolutePath();
        this.logFile = new File(dir, processName.replace(':', '_') + ".log");
        this.fileLevel = builder.fileLevel;
        this.consoleLevel = builder.consoleLevel;
        this.httpDelegate = builder.httpDelegate;
        this.openIdProvider = builder.openIdProvider;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public ISimpleLog getSimpleLog() {
        return simpleLog;
    }

    public File getLogFile() {
        return logFile;
    }

    public void setUploaderListener(UploadManager.UploaderListener listener) {
        this.uploaderListener = listener;
    }

    public void setReporterListener(UploadManager.ReportUploaderListener listener) {
        this.reporterListener = listener;
    }

    public void upload(String business, String traceId, long beginTime, long endTime, boolean force, String extra) {
        if (uploaderListener != null) {
            uploaderListener.onUploaderFailed(NO_SERVER);
        }
    }

    public void checkUpload(String traceCode, String extra, UploadManager.UploadCheckerListener listener) {
        if (listener != null) {
            listener.onDontNeedUpload(NO_SERVER);
        }
    }

    public void reportUpload(String realTraceCode, String traceCode, long beginTime, long endTime, boolean success,
                             String statusCode, String extra, String privateKey, String uploadType) {
        if (reporterListener != null) {
            reporterListener.onReporterFailed(NO_SERVER);
        }
    }

    private void log(int level, String tag, String msg, boolean withConsole) {
        if (withConsole && level >= consoleLevel) {
            Log.println(level, tag, msg == null ? "null" : msg);
        }
        if (level >= fileLevel) {
            write(level, tag, msg);
        }
    }

    private synchronized void write(int level, String tag, String msg) {
        File dir = logFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        try (Writer writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + "??VDIWEA".charAt(Math.min(Math.max(level, 0), 7)) + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("Logger", "cannot write " + logFile + ": " + e);
        }
    }

    private class SimpleLog implements ISimpleLog {
        @Override
        public void v(String tag, String msg) {
            log(Log.VERBOSE, tag, msg, true);
        }

        @Override
        public void v(String tag, String msg, boolean withConsole) {
            log(Log.VERBOSE, tag, msg, withConsole);
        }

        @Override
        public void d(String tag, String msg) {
            log(Log.DEBUG, tag, msg, true);
        }

        @Override
        public void d(String tag, String msg, boolean withConsole) {
            log(Log.DEBUG, tag, msg, withConsole);
        }

        @Override
        public void i(String tag, String msg) {
            log(Log.INFO, tag, msg, true);
        }

        @Override
        public void i(String tag, String msg, boolean withConsole) {
            log(Log.INFO, tag, msg, withConsole);
        }

        @Override
        public void w(String tag, String msg) {
            log(Log.WARN, tag, msg, true);
        }

        @Override
        public void w(String tag, String msg, boolean withConsole) {
            log(Log.WARN, tag, msg, withConsole);
        }

        @Override
        public void e(String tag, String msg) {
            log(Log.ERROR, tag, msg, true);
        }

        @Override
        public void e(String tag, String msg, boolean withConsole) {
            log(Log.ERROR, tag, msg, withConsole);
        }
    }

    public static class Builder {
        private String processName;
        private String mmapCacheDir;
        private String logFilePath;
        private int fileLevel = Log.INFO;
        private int consoleLevel = Log.INFO;
        private IHttpDelegate httpDelegate;
        private Settings.IImeiProvider imeiProvider;
        private Settings.IOpenIdProvider openIdProvider;

        public Builder setProcessName(String processName) {
            this.processName = processName;
            return this;
        }

        public Builder mmapCacheDir(String dir) {
            this.mmapCacheDir = dir;
            return this;
        }

        public Builder logFilePath(String path) {
            this.logFilePath = path;
            return this;
        }

        public Builder fileLogLevel(int level) {
            this.fileLevel = level;
            return this;
        }

        public Builder consoleLogLevel(int level) {
            this.consoleLevel = level;
            return this;
        }

        public Builder withHttpDelegate(IHttpDelegate delegate) {
            this.httpDelegate = delegate;
            return this;
        }

        public Builder setImeiProvider(Settings.IImeiProvider provider) {
            this.imeiProvider = provider;
            return this;
        }

        public Builder setOpenIdProvider(Settings.IOpenIdProvider provider) {
            this.openIdProvider = provider;
            return this;
        }

        public Logger create(Context context) {
            return new Logger(this, context);
        }
    }
}
