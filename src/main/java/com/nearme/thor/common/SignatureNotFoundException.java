/*
 * A checked exception carrying a message and, optionally, an underlying cause.
 */
package com.nearme.thor.common;

public class SignatureNotFoundException extends Exception {

    public SignatureNotFoundException(String message) {
        super(message);
    }

    public SignatureNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
