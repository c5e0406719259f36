package com.nearme.network.exception;

/**
 * Certificate check failure: the server certificate is self-signed. Never retried.
 */
public class SelfSignedCertificateException extends BaseDALException {

    public SelfSignedCertificateException(Throwable cause) {
        super(cause);
        setErrorCode(ERROR_SSL);
    }

    public SelfSignedCertificateException(String message) {
        super(message);
        setErrorCode(ERROR_SSL);
    }
}
