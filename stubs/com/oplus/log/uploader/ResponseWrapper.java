// Stand-in for the maker's log SDK (com.oplus.log, not available): an upload's HTTP outcome.
package com.oplus.log.uploader;

public class ResponseWrapper {
    private final int statusCode;
    private final String message;

    public ResponseWrapper(int statusCode) {
        this(statusCode, "");
    }

    public ResponseWrapper(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
