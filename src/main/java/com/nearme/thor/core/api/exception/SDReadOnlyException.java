/*
 * Disk-error subtype that passes its message straight to DiskErrorException.
 */
package com.nearme.thor.core.api.exception;


/**
 * Storage is mounted read-only.
 */
public class SDReadOnlyException extends DiskErrorException {
    public SDReadOnlyException(String message) {
        super(message);
    }
}
