/*
 * Message-only failure; the caller supplies all of the text.
 */
package com.nearme.thor.core.api.exception;


/**
 * The request names no file to write.
 */
public class FileNullException extends DownloadException {
    public FileNullException(String message) {
        super(message);
    }
}
