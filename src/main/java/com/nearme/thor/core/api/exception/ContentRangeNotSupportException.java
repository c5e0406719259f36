/*
 * The length arrives as a string and enters only the message, joined to the response message by
 * '#'. The network type is kept in a field, so a caller can use getNetworkType to see which link
 * gave the answer.
 */
package com.nearme.thor.core.api.exception;

import com.nearme.thor.core.api.connection.http.IHttpStack;

/**
 * The server ignored the Range header of a block that does not start at 0.
 */
public class ContentRangeNotSupportException extends DownloadException {
    private final IHttpStack.NetworkType networkType;

    public ContentRangeNotSupportException(String contentLength, String responseMessage, IHttpStack.NetworkType networkType) {
        super("content range not support:" + contentLength + "#" + responseMessage);
        this.networkType = networkType;
    }

    public IHttpStack.NetworkType getNetworkType() {
        return networkType;
    }
}
