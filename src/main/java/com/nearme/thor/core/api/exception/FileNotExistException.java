/*
 * The missing path is appended to a fixed prefix; only the message text keeps it.
 */
package com.nearme.thor.core.api.exception;


/**
 * The download's file (or its folder) vanished while it was written.
 */
public class FileNotExistException extends DownloadException {
    public FileNotExistException(String path) {
        super("file not exist:" + path);
    }
}
