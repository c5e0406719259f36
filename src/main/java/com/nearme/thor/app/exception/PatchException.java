/*
 * Either a text message or a wrapped cause goes up to DownloadException; no constructor takes
 * both.
 */
package com.nearme.thor.app.exception;


/**
 * Applying a downloaded patch failed.
 */
public class PatchException extends com.nearme.thor.core.api.exception.DownloadException {
    public PatchException(String message) {
        super(message);
    }

    public PatchException(Throwable cause) {
        super(cause);
    }
}
