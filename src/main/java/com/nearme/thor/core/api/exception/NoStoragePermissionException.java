/*
 * Message-only failure that extends DownloadException directly, not DiskErrorException, so a catch
 * for disk errors does not take it.
 */
package com.nearme.thor.core.api.exception;


/**
 * The file cannot be created or written for lack of permission.
 */
public class NoStoragePermissionException extends DownloadException {
    public NoStoragePermissionException(String message) {
        super(message);
    }
}
