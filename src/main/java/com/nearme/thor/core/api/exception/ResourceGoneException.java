/*
 * Fixed-message failure with no arguments; the HTTP status itself is not stored.
 */
package com.nearme.thor.core.api.exception;


/**
 * HTTP 410: the resource is gone from the server.
 */
public class ResourceGoneException extends DownloadException {
    public ResourceGoneException() {
        super("resource gone");
    }
}
