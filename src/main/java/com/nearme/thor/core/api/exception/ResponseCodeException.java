/*
 * A DownloadException that carries an HTTP response code and optional extra text, and builds its
 * message from those instead of any stored message.
 */
package com.nearme.thor.core.api.exception;

import app.util.StringUtils;

public class ResponseCodeException extends DownloadException {
    private String extraMessage;
    private final int mResponseCode;

    public ResponseCodeException(int responseCode, String toShow) {
        this(responseCode);
        extraMessage = toShow;
    }

    public ResponseCodeException(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Returns the detailed string.
     */
    @Override
    public String getMessage() {
        StringBuilder s = new StringBuilder();
        // Example: code 404 with extra text "gone" gives "response code error:404#gone"; with null
        // or empty extra text it is just "response code error:404".
        s.append("response code error:").append(getResponseCode());
        if (!StringUtils.isEmpty(extraMessage)) {
            s.append("#");
            s.append(extraMessage);
        }
        return s.toString();
    }

}
