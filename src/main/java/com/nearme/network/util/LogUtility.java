package com.nearme.network.util;

import android.util.Log;

import env.AppEnv;

public class LogUtility {

    private static String tagPrefix = "ONET_";
    
    private static AppEnv.Logger logger;
    
    /**
     * Send a debug log message.
     */
    public static void debug(String tag, String msg) {
        String tagFull= tagPrefix + tag;
        if (logger != null) {
            logger.d(tagFull, msg);
        } else {
            Log.d(tagFull, msg);
        }
    }
    
    /**
     * Send an information log message.
     */
    public static void info(String tag, String msg) {
        String tagFull= tagPrefix + tag;
        if (logger != null) {
            logger.i(tagFull, msg);
        } else {
            Log.i(tagFull, msg);
        }
    }
    
    public static void setLogger(AppEnv.Logger logger) {
        LogUtility.logger = logger;
    }
    
    /**
     * Send a warning log message.
     */
    public static void warn(String tag, String msg) {
        String tagFull= tagPrefix + tag;
        if (logger != null) {
            logger.w(tagFull, msg);
        } else {
            Log.w(tagFull, msg);
        }
    }
    
    /**
     * Send a warning log message; without a custom logger it is only
     * written when isEnable is set.
     */
    public static void warnConditional(String tag, String msg, boolean isEnable) {
        String tagFull= tagPrefix + tag;
        if (logger != null) {
            logger.w(tagFull, msg, isEnable);
        } else if (isEnable) {
            Log.w(tagFull, msg);
        }
    }
}
