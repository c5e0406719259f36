/*
 * Logging contract with one method per level, plus the initializer types a log service reads its
 * setup from. Config lets an app supply a log name and a folder path and derives the process name
 * and log folder from them.
 */
package com.nearme.log;

import android.content.Context;

/**
 * The log service the router hands out (implemented by LogService).
 */
public interface JumpTargetBase {

    void d(String tag, String log);

    void i(String tag, String log);

    void w(String tag, String log);

    void w(String tag, String log, boolean withConsole);

    void e(String tag, String log, boolean withConsole);

    /**
     * What the log service needs before its first line: the context, the process whose log this
     * is, and the log folder.
     */
    interface LogServiceInitializer {
        Context getContext();

        String getProcessName();

        String getLogDir();
    }

    /**
     * The initializer as the app fills it: a log name (the process name) and a log folder path.
     */
    interface Config extends LogServiceInitializer {
        String getLogName();

        String getLogDirPath();

        /**
         * These defaults map the initializer's methods onto Config's, so an implementation only
         * needs to provide getContext, getLogName and getLogDirPath.
         */
        @Override
        default String getProcessName() {
            return getLogName();
        }

        @Override
        default String getLogDir() {
            return getLogDirPath();
        }
    }
}
