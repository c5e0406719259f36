/*
 * Carries a type code (1 task, 2 child, 3 stage) next to the message, so callers can use getType
 * to tell which part of the request was invalid; the code is fixed when the exception is built.
 */
package com.nearme.thor.app.exception;


/**
 * A download request (task or child) failed its checks when built.
 */
public class RequestBuildException extends com.nearme.thor.core.api.exception.DownloadException {
    public static final int TYPE_TASK_INVALED = 1;
    public static final int TYPE_CHILD_INVALED = 2;
    public static final int TYPE_STAGE_INVALED = 3;

    private final int type;

    public RequestBuildException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
