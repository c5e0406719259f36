/*
 * Another DiskErrorException subtype; it holds only the message and no extra state.
 */
package com.nearme.thor.core.api.exception;


/**
 * Storage is not mounted.
 */
public class SDUnMountException extends DiskErrorException {
    public SDUnMountException(String message) {
        super(message);
    }
}
