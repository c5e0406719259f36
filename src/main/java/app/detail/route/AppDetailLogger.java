/*
 * Sends LogUtil.Printer output to Android Log under the tag "AppDetailRouter", writing only when
 * LogUtil.isLogEnabled is true. toast instead shows a quick toast only in LogUtil.isDebugMode.
 * Every message passes through formatMessage first. errorAndThrow and printThrowable also go
 * through throwIfDebug, so in debug mode they throw into the caller even when logging is off.
 */
package app.detail.route;

import android.util.Log;

import com.nearme.common.util.AppUtil;
import com.nearme.common.util.ToastUtil;

import logging.LogUtil;

public class AppDetailLogger implements LogUtil.Printer {
    /**
     * String.format runs only when arguments are given, so a message containing '%' with no
     * arguments is returned untouched. If formatting fails, for example "%d" with a String
     * argument, the error goes to logError and the raw message is returned.
     */
    private String formatMessage(String message, Object... args) {
        if (args == null || args.length <= 0) {
            return message;
        }else {
            try {
                return String.format(message, args);
            }catch (Throwable throwable) {
                logError(throwable);
            }
            return message;
        }
    }

    /**
     * Does nothing outside debug mode. A RuntimeException is rethrown as is, and any other
     * throwable is wrapped in one.
     */
    private void throwIfDebug(Throwable throwable) {
        if (LogUtil.isDebugMode()) {
            if (throwable instanceof RuntimeException) {
                throw (RuntimeException)throwable;
            }else {
                throw new RuntimeException(throwable);
            }
        }
    }

    @Override
    public void errorAndThrow(String msg, Object... args) {
        if (LogUtil.isLogEnabled()) {
            Log.e("AppDetailRouter", formatMessage(msg, args));
        }
        // The message is formatted a second time for the exception, whether or not it was logged.
        throwIfDebug(new RuntimeException(formatMessage(msg, args)));
    }

    @Override
    public void error(String msg, Object... args) {
        if (LogUtil.isLogEnabled()) {
            Log.e("AppDetailRouter", formatMessage(msg, args));
        }
    }

    @Override
    public void printThrowable(Throwable e) {
        if (LogUtil.isLogEnabled()) {
            if (e != null) {
                e.printStackTrace();
                Log.d("AppDetailRouter", e.getMessage() != null ? e.getMessage() : "message is null");
            }
        }
        // Runs even for a null e, which in debug mode throws a new RuntimeException with a null
        // cause.
        throwIfDebug(e);
    }

    @Override
    public void warn(String msg, Object... args) {
        if (LogUtil.isLogEnabled()) {
            Log.w("AppDetailRouter", formatMessage(msg, args));
        }
    }

    @Override
    public void toast(String msg, Object... args) {
        if (LogUtil.isDebugMode()) {
            ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(
                    formatMessage(msg, args));
        }
    }

    @Override
    public void info(String msg, Object... args) {
        if (LogUtil.isLogEnabled()) {
            Log.i("AppDetailRouter", formatMessage(msg, args));
        }
    }

    /**
     * Never rethrows, so a format failure inside formatMessage does not itself raise an exception.
     */
    public void logError(Throwable e) {
        if (LogUtil.isLogEnabled()) {
            if (e != null) {
                e.printStackTrace();
                Log.e("AppDetailRouter", e.getMessage() != null ? e.getMessage() : "message is null");
            }
        }
    }
}
