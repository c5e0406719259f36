/*
 * A checked download error whose message can be set or replaced after construction. A null or
 * empty stored message falls back to the one Exception builds itself.
 */
package com.nearme.thor.core.api.exception;

import app.util.StringUtils;

public class DownloadException extends Exception {
    private String mMessage;

    public DownloadException() {

    }

    public DownloadException(String s) {
        this.mMessage = s;
    }

    public DownloadException(Throwable e) {
        super(e);
    }

    @Override
    public String getMessage() {
        // With the cause-only constructor the fallback is the cause's toString; with the
        // no-argument constructor it is null.
        return StringUtils.isEmpty(mMessage) ? super.getMessage() : mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

}
