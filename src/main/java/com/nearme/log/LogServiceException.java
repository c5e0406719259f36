package com.nearme.log;

/**
 * Thrown in debuggable builds when LogService is used before its initializer was set.
 */
public class LogServiceException extends RuntimeException {
    /**
     * Unchecked, so a log call made too early can throw it without declaring it.
     */
    public LogServiceException(String message) {
        super(message);
    }
}
