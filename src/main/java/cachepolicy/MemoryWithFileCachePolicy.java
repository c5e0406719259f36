/*
 * Only this switch differs from the default, so locking stays off.
 */
package cachepolicy;

/**
 * A file cache keeps what it reads and writes in memory too.
 */
public class MemoryWithFileCachePolicy extends DefaultCachePolicy {

    @Override
    public boolean keepsMemoryWithFile() {
        return true;
    }
}
