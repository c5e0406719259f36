package com.nearme.network.exception;

/**
 * I/O failure while reading or writing a request or response body.
 */
public class NetIOException extends BaseDALException {

    public NetIOException(Throwable cause) {
        super(cause);
    }

    public NetIOException(String message) {
        super(message);
        setErrorCode(ERROR_IO);
    }
}
