// Stand-in for the maker's log SDK "Nogger" (com.heytap.log, not available): lines at or above
// the console level go to logcat, lines at or above the file level are appended to
// Settings.getLogFile(). Nothing is logged before init.
package com.heytap.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Nogger {

    private static final int VERBOSE = 1;
    private static final int DEBUG = 2;
    private static final int INFO = 3;
    private static final int WARN = 4;
    private static final int ERROR = 5;

    private volatile Settings settings;

    public void init(Settings settings) {
        this.settings = settings;
    }

    public void v(String tag, String msg) {
        log(VERBOSE, Log.VERBOSE, tag, msg);
    }

    public void d(String tag, String msg) {
        log(DEBUG, Log.DEBUG, tag, msg);
    }

    public void i(String tag, String msg) {
        log(INFO, Log.INFO, tag, msg);
    }

    public void w(String tag, String msg) {
        log(WARN, Log.WARN, tag, msg);
    }

    public void e(String tag, String msg) {
        log(ERROR, Log.ERROR, tag, msg);
    }

    private void log(int level, int androidLevel, String tag, String msg) {
        Settings s = settings;
        if (s == null) {
            return;
        }
        String text = msg == null ? "null" : msg;
        if (level >= s.consoleLevel) {
            Log.println(androidLevel, tag, text);
        }
        if (level >= s.fileLevel) {
            write(s.getLogFile(), "?VDIWE".charAt(level) + "/" + tag + ": " + text);
        }
    }

    private synchronized void write(File file, String line) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(time + " " + line + "\n");
        } catch (IOException e) {
            Log.w("Nogger", "cannot write " + file + ": " + e);
        }
    }
}
