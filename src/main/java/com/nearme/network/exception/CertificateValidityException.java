package com.nearme.network.exception;

/**
 * Certificate check failure: the server certificate is expired or not yet valid. Never retried.
 */
public class CertificateValidityException extends BaseDALException {

    public CertificateValidityException(Throwable cause) {
        super(cause);
        setErrorCode(ERROR_SSL);
    }

    public CertificateValidityException(String message) {
        super(message);
        setErrorCode(ERROR_SSL);
    }
}
