/*
 * Checked exception with a fixed message, so every caller has to catch or declare it.
 */
package com.nearme.applier;

/**
 * Thrown when a patch merge was cancelled while entries were being transformed.
 */
public class CancelException extends Exception {
    public CancelException() {
        super("patch apply cancelled");
    }
}
