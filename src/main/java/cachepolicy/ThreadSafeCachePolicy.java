/*
 * Only locking differs from the default; no memory layer is kept.
 */
package cachepolicy;

/**
 * Every operation of the cache holds one lock.
 */
public class ThreadSafeCachePolicy extends DefaultCachePolicy {

    @Override
    public boolean isThreadSafe() {
        return true;
    }
}
