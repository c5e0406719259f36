/*
 * Uses a fixed message by default, or the caller's text when one is given, and keeps no other
 * state.
 */
package com.nearme.thor.core.api.exception;


/**
 * The server refused to serve the download for now.
 */
public class ServerRejectException extends DownloadException {
    public ServerRejectException() {
        super("server reject");
    }

    public ServerRejectException(String message) {
        super(message);
    }
}
