/*
 * Fixed-message failure with no constructor arguments and no fields.
 */
package com.nearme.thor.core.api.exception;


/**
 * No network is available.
 */
public class NoNetWorkException extends DownloadException {
    public NoNetWorkException() {
        super("no network");
    }
}
