package com.nearme.network.exception;

/**
 * Certificate check failure: no trusted root certificate for the server certificate chain. Never retried.
 */
public class RootCertificateNotExistException extends BaseDALException {

    public RootCertificateNotExistException(Throwable cause) {
        super(cause);
        setErrorCode(ERROR_SSL);
    }

    public RootCertificateNotExistException(String message) {
        super(message);
        setErrorCode(ERROR_SSL);
    }
}
