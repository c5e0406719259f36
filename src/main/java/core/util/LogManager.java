/*
 * Holds an optional process-wide Logger2 and routes warnings to it, falling back to ConsoleLogger
 * while none is set; the field is read once into a local before use.
 */
package core.util;

import logging.Logger2;

public class LogManager {
    static Logger2 logger;

    public static void setLogger(Logger2 newLogger) {
        logger = newLogger;
    }

    public static void logWarning(String tag, String message) {
        Logger2 current = logger;
        if (current != null) {
            current.w(tag, message);
        } else {
            ConsoleLogger.print(tag, message);
        }
    }
}
