/*
 * Uses a fixed default message, or the caller's text through the second constructor; either way
 * only the message is kept.
 */
package com.nearme.thor.core.api.exception;


/**
 * The Wi-Fi network answers with its login page instead of the file.
 */
public class WifiNeedLoginException extends DownloadException {
    public WifiNeedLoginException() {
        super("wifi need login");
    }

    public WifiNeedLoginException(String message) {
        super(message);
    }
}
