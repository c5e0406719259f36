package com.nearme.network.exception;

/**
 * Certificate check failure: the server certificate was replaced by a proxy. Never retried.
 */
public class ProxyCertificateException extends BaseDALException {

    public ProxyCertificateException(Throwable cause) {
        super(cause);
        setErrorCode(ERROR_SSL);
    }

    public ProxyCertificateException(String message) {
        super(message);
        setErrorCode(ERROR_SSL);
    }
}
