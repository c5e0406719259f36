/*
 * The rejected URL is appended to the message and is not kept as a field.
 */
package com.nearme.thor.core.api.exception;


/**
 * The download URL is not a valid http(s) URL.
 */
public class UrlErrorException extends DownloadException {
    public UrlErrorException(String url) {
        super("url error:" + url);
    }
}
