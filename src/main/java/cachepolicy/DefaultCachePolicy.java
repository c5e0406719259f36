/*
 * Both switches return false; the two other policies here each override one of them to return
 * true.
 */
package cachepolicy;

/**
 * No lock; a file cache reads and writes its files only.
 */
public class DefaultCachePolicy implements CachePolicy {

    @Override
    public boolean isThreadSafe() {
        return false;
    }

    @Override
    public boolean keepsMemoryWithFile() {
        return false;
    }
}
