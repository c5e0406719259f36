/*
 * A CustomIOException for a failed request that also records the IP and the IHttpStack network
 * type in use. Both are fixed at construction and returned unchanged.
 */
package com.nearme.thor.core.api.exception;

import com.nearme.thor.core.api.connection.http.IHttpStack;

public class DownloadRequestException extends CustomIOException {

    private final String ip;

    private final IHttpStack.NetworkType network;

    public DownloadRequestException(Throwable throwable, String ip, IHttpStack.NetworkType network) {
        super(throwable);
        this.ip = ip;
        this.network = network;
    }

    public String getIp() {
        return ip;
    }

    public IHttpStack.NetworkType getNetwork() {
        return network;
    }
}
