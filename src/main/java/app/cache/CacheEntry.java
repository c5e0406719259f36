package app.cache;

/**
 * 缓存的包装类
 *
 */
public class CacheEntry {

    /**
     * Data.
     */
    private byte[] data;

    /**
     * expireTime.
     */
    private long expireTime;

    /**
     * Leaves data null and expireTime 0, so isExpired is true and size throws NullPointerException
     * until setData is called.
     */
    public CacheEntry() {

    }

    /**
     * Instantiates a new cache entry.
     *
     * @param data the data
     * @param ttl the ttl
     */
    public CacheEntry(byte[] data, int ttl) {
        this.data = data;
        setTtl(ttl);
    }

    /**
     * Gets the data.
     *
     * @return the data
     */
    public byte[] getData() {
        return data;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * 是否过期
     */
    public boolean isExpired() {
        long currTime = System.currentTimeMillis();
        // The entry is still valid at exactly expireTime and counts as expired only once the
        // current time passes it.
        return expireTime < currTime;
    }

    /**
     * Sets the data.
     *
     * @param data the new data
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Sets the ttl.
     *
     * @param ttl the new ttl
     */
    public void setTtl(long ttl) {
        // ttl is in milliseconds from this call. setTtl(60000) expires one minute later.
        this.expireTime = ttl + System.currentTimeMillis();
    }

    /**
     * 返回数据的长度。
     */
    public int size() {
        return data.length;
    }
}
