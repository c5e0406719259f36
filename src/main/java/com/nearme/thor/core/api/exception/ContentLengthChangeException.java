/*
 * Builds its message from the reported length and the response message joined by '#', and keeps
 * the length so callers can read it through getContentLength.
 */
package com.nearme.thor.core.api.exception;


/**
 * The file's length on the server differs from the length recorded for the task.
 */
public class ContentLengthChangeException extends DownloadException {
    private final long contentLength;

    public ContentLengthChangeException(long contentLength, String responseMessage) {
        super("content length changed:" + contentLength + "#" + responseMessage);
        this.contentLength = contentLength;
    }

    public long getContentLength() {
        return contentLength;
    }
}
