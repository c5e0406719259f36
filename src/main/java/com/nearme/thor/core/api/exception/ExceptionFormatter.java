/*
 * Contract for turning an exception into a single string.
 */
package com.nearme.thor.core.api.exception;

public interface ExceptionFormatter {
    String format(Exception e);
}
