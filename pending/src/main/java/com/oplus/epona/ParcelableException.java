/*
 * Wraps a throwable rebuilt from an ExceptionInfo's class name and message. create loads that
 * class and calls its single String constructor; if this throws a reflective error, or the class
 * is not a Throwable, the cause becomes a RuntimeException reading "name: message".
 */
package com.oplus.epona;

import log.LogUtil;

final class ParcelableException extends RuntimeException {
    private static final String TAG = "ParcelableException";

    private ParcelableException(Throwable throwable) {
        super(throwable);
    }

    <T extends Throwable> void maybeRethrow(Class<T> cls) throws T {
        // Rethrows the cause only when it is an instance of cls, such as a FileNotFoundException
        // cause with cls IOException; otherwise returns normally.
        if (cls.isAssignableFrom(getCause().getClass())) {
            throw cls.cast(getCause());
        }
    }

    static ParcelableException create(ExceptionInfo exceptionInfo) {
        String name = exceptionInfo.getName();
        String message = exceptionInfo.getMessage();
        try {
            Class<?> cls = Class.forName(name);
            if (Throwable.class.isAssignableFrom(cls)) {
                return new ParcelableException((Throwable) cls.getConstructor(String.class).newInstance(message));
            }
        } catch (ReflectiveOperationException e) {
            LogUtil.error(TAG, e.toString());
        }
        return new ParcelableException(new RuntimeException(name + ": " + message));
    }
}
