/*
 * Download failure type with two constructors; the no-argument one passes no message to
 * DownloadException.
 */
package com.nearme.thor.app.exception;


/**
 * A download condition (network, power, storage, screen, game mode) is not met.
 */
public class ConditionException extends com.nearme.thor.core.api.exception.DownloadException {
    public ConditionException() {
    }

    public ConditionException(String message) {
        super(message);
    }
}
