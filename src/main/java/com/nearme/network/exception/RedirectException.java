package com.nearme.network.exception;

/**
 * Failure after one or more redirects; carries the last redirect url.
 */
public class RedirectException extends BaseDALException {
    private final String redirectUrl;

    public RedirectException(String redirectUrl, Throwable cause) {
        super(cause);
        this.redirectUrl = redirectUrl;
    }

    @Override
    public String getMessage() {
        return "redirect url: " + redirectUrl + ", " + super.getMessage();
    }
}
