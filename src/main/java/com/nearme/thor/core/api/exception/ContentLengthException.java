/*
 * Puts the bad length and the response message into the message text only; neither value is kept
 * in a field.
 */
package com.nearme.thor.core.api.exception;


/**
 * The response carried no usable content length.
 */
public class ContentLengthException extends DownloadException {
    public ContentLengthException(long contentLength, String responseMessage) {
        super("content length invalid:" + contentLength + "#" + responseMessage);
    }
}
