package cache;

/**
 * Implementations decide the unit shared by setMaxSize and size.
 */
public interface Store {
    /**
     * Set max cache size.
     */
    void setMaxSize(long maxSize);

    /**
     * Get current cache size.
     */
    long size();

    /**
     * Remove the value of key.
     */
    <K> void remove(K key);

    /**
     * Clear the cache.
     */
    void clear();

    /**
     * Flush the cache.
     */
    void flush();
}
