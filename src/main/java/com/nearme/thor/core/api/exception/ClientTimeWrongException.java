/*
 * Fixed-message failure with no fields, so no details of the rejected request are kept.
 */
package com.nearme.thor.core.api.exception;


/**
 * HTTP 412: the server rejected the request's time conditions (the device clock is wrong).
 */
public class ClientTimeWrongException extends DownloadException {
    public ClientTimeWrongException() {
        super("client time wrong");
    }
}
