/*
 * Implementations supply the three abstract levels; the default methods only forward, so logDebug
 * and debug end in d, info in i, and warn in w.
 */
package logging;

/**
 * Logger of the download engine (debug, info, warn). The long-named forms used across the engine
 * map onto the three levels.
 */
public interface Logger2 {

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    default void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    default void debug(String tag, String msg) {
        d(tag, msg);
    }

    default void info(String tag, String msg) {
        i(tag, msg);
    }

    default void warn(String tag, String msg) {
        w(tag, msg);
    }
}
