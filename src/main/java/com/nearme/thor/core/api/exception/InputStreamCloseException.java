/*
 * A DownloadException raised when closing a response stream fails. It keeps the HTTP response so
 * that its message can report the status code.
 */
package com.nearme.thor.core.api.exception;

import com.nearme.thor.core.api.connection.http.HttpResponse;

public class InputStreamCloseException extends DownloadException {
    private final HttpResponse response;

    public InputStreamCloseException(HttpResponse response,Throwable throwable) {
        super(throwable);
        this.response = response;
    }

    @Override
    public String getMessage() {
        // The cause is not part of the message; without a response only the fixed prefix is
        // returned.
        return "InputStreamCloseException \uff1a" + (getResponse() != null ? getResponse().getStatusCode() : "");
    }
    public HttpResponse getResponse() {
        return response;
    }
}
