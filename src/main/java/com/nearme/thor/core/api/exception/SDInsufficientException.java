/*
 * A DiskErrorException subtype, so handlers of disk errors also receive it.
 */
package com.nearme.thor.core.api.exception;


/**
 * Not enough free space for the download.
 */
public class SDInsufficientException extends DiskErrorException {
    public SDInsufficientException(String message) {
        super(message);
    }
}
