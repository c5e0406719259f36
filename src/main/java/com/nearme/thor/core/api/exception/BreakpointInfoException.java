/*
 * Message-only failure type extending DownloadException, with no extra fields.
 */
package com.nearme.thor.core.api.exception;


/**
 * The stored breakpoint of a download cannot be used.
 */
public class BreakpointInfoException extends DownloadException {
    public BreakpointInfoException(String message) {
        super(message);
    }
}
