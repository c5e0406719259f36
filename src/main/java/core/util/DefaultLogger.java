/*
 * Logger2 implementation that sends debug, info and warning calls alike to ConsoleLogger, so the
 * output carries no level marker.
 */
package core.util;

import logging.Logger2;

public class DefaultLogger implements Logger2 {
    @Override
    public void d(String tag, String message) {
        ConsoleLogger.print(tag, message);
    }

    @Override
    public void i(String tag, String message) {
        ConsoleLogger.print(tag, message);
    }

    @Override
    public void w(String tag, String message) {
        ConsoleLogger.print(tag, message);
    }
}
