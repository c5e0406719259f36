/*
 * Base of SDInsufficientException, SDReadOnlyException and SDUnMountException, so catching it
 * catches all three.
 */
package com.nearme.thor.core.api.exception;


/**
 * Storage cannot take the download.
 */
public class DiskErrorException extends DownloadException {
    public DiskErrorException() {
    }

    public DiskErrorException(String message) {
        super(message);
    }
}
