/*
 * Implements the router's logger by writing to the Android log under the tag CdoRouter, but only
 * while RouterConfig reports logging enabled. fatal and exception also go through throwIfStrict,
 * so in strict mode they throw whether or not logging is on; debug discards everything.
 */
package app.router2;

import android.util.Log;

import routing.RouterConfig;

public class RouteLogger implements RouterConfig.Logger {

    public static final RouteLogger INSTANCE = new RouteLogger();

    @Override
    public void fatal(String msg, Object... args) {
        if (RouterConfig.isLogEnabled()) {
            Log.e("CdoRouter", format(msg, args));
        }
        // Thrown after the log write, so the message reaches the log before strict mode aborts the
        // caller.
        throwIfStrict(new RuntimeException(format(msg, args)));
    }

    @Override
    public void error(String msg, Object... args) {
        if (RouterConfig.isLogEnabled()) {
            Log.e("CdoRouter", format(msg, args));
        }
    }

    @Override
    public void exception(Throwable e) {
        if (RouterConfig.isLogEnabled()) {
            logThrowable(e);
        }
        throwIfStrict(e);
    }

    @Override
    public void warn(String msg, Object... args) {
        if (RouterConfig.isLogEnabled()) {
            Log.w("CdoRouter", format(msg, args));
        }
    }

    @Override
    public void debug(String msg, Object... args) {

    }

    @Override
    public void info(String msg, Object... args) {
        if (RouterConfig.isLogEnabled()) {
            Log.i("CdoRouter", format(msg, args));
        }
    }

    public void logThrowable(Throwable e) {
        if (RouterConfig.isLogEnabled()) {
            Log.e("CdoRouter", "", e);
        }
    }

    /**
     * With no args msg is returned unchanged; otherwise String.format is used, and if it throws
     * the raw msg comes back, e.g. format("id=%d", "x") fails the conversion and returns "id=%d".
     */
    protected String format(String msg, Object... args) {
        if (args == null || args.length <= 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (Throwable e) {
            logThrowable(e);
            return msg;
        }
    }

    /**
     * Only in strict mode: a RuntimeException is rethrown as it is, and anything else, Errors
     * included, is wrapped in a new RuntimeException.
     */
    protected void throwIfStrict(Throwable e) {
        if (RouterConfig.isStrictMode()) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new RuntimeException(e);
            }
        }
    }
}
