/*
 * Logging helpers for page tracking that route through AppLog and are gated by PageStatManager's
 * debug flags.
 */
package app.stat.page;

import app.common.util.AppLog;

import java.io.PrintWriter;
import java.io.StringWriter;

class TrackLog {
    
    /**
     * Logs an error and, when both debug flags are on, also logs a stack trace for it.
     */
    public static void logError(String tag, String message) {
        AppLog.warn(tag, message);
        if (PageStatManager.debugEnabled && PageStatManager.buildDebuggable) {
            reportException(tag, message);
        }
    }

    public static void reportException(String tag, String message) {
        try {
            // Throwing and catching here captures the current call stack, so the warning shows
            // where logError was called from.
            throw new RuntimeException("stat Throwable: " + message);
        } catch (Throwable e) {
            logErrorOnly(tag, stackTraceOf(e));
        }
    }

    public static void logErrorOnly(String tag, String message) {
        AppLog.warn(tag, message);
    }

    public static void logDebug(String tag, String message) {
        // Debug messages are dropped unless debugEnabled is set; unlike logError, no
        // buildDebuggable check applies.
        if (PageStatManager.debugEnabled) {
            AppLog.debug(tag, message);
        }
    }

    /**
     * Prints the trace into a string and returns null if printing fails; the writer is closed
     * either way.
     */
    public static String stackTraceOf(Throwable tr) {
        PrintWriter printer = null;
        String stacks = null;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            printer = pw;
            tr.printStackTrace(pw);
            stacks = sw.toString();
        } catch (Exception e) {
        } finally {
            if (printer != null) {
                printer.close();
            }
        }
        return stacks;
    }
    
}
