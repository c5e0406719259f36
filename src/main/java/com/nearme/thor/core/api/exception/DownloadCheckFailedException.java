/*
 * Keeps the check type code both in the message, as in "download check failed:1", and in a field
 * that getType reads.
 */
package com.nearme.thor.core.api.exception;


/**
 * The downloaded file does not match its check code (1: the MD5 differs, 3: no MD5 could be computed).
 */
public class DownloadCheckFailedException extends DownloadException {
    private final int type;

    public DownloadCheckFailedException(int type) {
        super("download check failed:" + type);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
