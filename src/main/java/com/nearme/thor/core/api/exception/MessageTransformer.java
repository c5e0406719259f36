/*
 * Contract for rewriting one message string into another.
 */
package com.nearme.thor.core.api.exception;

public interface MessageTransformer {
    String transform(String message);
}
