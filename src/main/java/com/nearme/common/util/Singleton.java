package com.nearme.common.util;

/**
 * A lazily created single instance: create(param) runs once, on the first getInstance call.
 */
public abstract class Singleton<T, P> {

    /**
     * Volatile, so that under this double-checked lock no thread ever sees a partly built
     * instance.
     */
    private volatile T instance;

    protected abstract T create(P param);

    public final T getInstance(P param) {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    // Later calls ignore their param. If create returns null, the next call runs
                    // create again.
                    result = create(param);
                    instance = result;
                }
            }
        }
        return result;
    }
}
