/*
 * Static front for the router's logging. Each call reads the printer once into a local. It then
 * either hands the message and arguments to the printer unformatted, or formats them itself for
 * logcat. A set printer receives info and warn regardless of the log switch. Without a printer,
 * info and warn reach logcat only when logging is on, while error and exception always do. Debug
 * mode is only stored and reported here.
 */
package logging;

import android.util.Log;

/**
 * The router's log switchboard: a pluggable printer plus two switches. With logging on, messages
 * go to the printer (to logcat when none is set); debug mode makes the printer throw on errors.
 */
public class LogUtil {

    /**
     * Where the router's messages go.
     */
    public interface Printer {
        void info(String msg, Object... args);

        void warn(String msg, Object... args);

        void error(String msg, Object... args);

        /** Logs, and in debug mode throws. */
        void errorAndThrow(String msg, Object... args);

        void printThrowable(Throwable e);

        void toast(String msg, Object... args);
    }

    private static final String TAG = "CdoRouter";
    private static volatile Printer sPrinter;
    private static volatile boolean sEnableLog = false;
    private static volatile boolean sEnableDebug = false;

    public static void setLogger(Printer printer) {
        sPrinter = printer;
    }

    public static boolean isLoggerSet() {
        return sPrinter != null;
    }

    public static void setEnableLog(boolean enableLog) {
        sEnableLog = enableLog;
    }

    public static void setEnableDebug(boolean enableDebug) {
        sEnableDebug = enableDebug;
    }

    public static boolean isLogEnabled() {
        return sEnableLog;
    }

    public static boolean isDebugMode() {
        return sEnableDebug;
    }

    public static void info(String msg, Object... args) {
        // Read once into a local so that a concurrent setLogger(null) cannot clear it between the
        // check and the call.
        Printer printer = sPrinter;
        if (printer != null) {
            printer.info(msg, args);
        } else if (sEnableLog) {
            Log.i(TAG, format(msg, args));
        }
    }

    public static void warn(String msg, Object... args) {
        Printer printer = sPrinter;
        if (printer != null) {
            printer.warn(msg, args);
        } else if (sEnableLog) {
            Log.w(TAG, format(msg, args));
        }
    }

    public static void error(String msg, Object... args) {
        Printer printer = sPrinter;
        if (printer != null) {
            printer.error(msg, args);
        } else {
            Log.e(TAG, format(msg, args));
        }
    }

    /** A throwable: printed; the printer may rethrow it in debug mode. */
    public static void exception(Throwable e) {
        Printer printer = sPrinter;
        if (printer != null) {
            printer.printThrowable(e);
        } else {
            Log.e(TAG, "", e);
        }
    }

    private static String format(String msg, Object... args) {
        // Without arguments the message is used as is, so a literal % in it cannot break
        // formatting.
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            // A mismatch, such as "%d" with a string argument, throws here, and the raw message is
            // logged instead.
            return String.format(msg, args);
        } catch (Throwable t) {
            return msg;
        }
    }
}
