/*
 * Fixed-message failure: every instance carries the same text and keeps no details.
 */
package com.nearme.thor.core.api.exception;


/**
 * The server answered with chunked transfer encoding, so the block length is unknown.
 */
public class ChunkedEncodingException extends DownloadException {
    public ChunkedEncodingException() {
        super("transfer-encoding chunked not supported");
    }
}
