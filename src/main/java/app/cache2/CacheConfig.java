/*
 * Mutable holder of cache settings: a directory, a maximum size and a trim size in bytes, a
 * concurrency limit, and error and retry counts. The size defaults work out to 10 * 1024 * 1024 =
 * 10485760 and 5 * 1024 * 1024 = 5242880. errorCount and retryCount can only be read here, and
 * they start at zero.
 */
package app.cache2;

import java.io.File;

/**
 * 缓存配置
 */
public class CacheConfig {
    /**
     * 缓存目录
     */
    private File cacheDir;
    /**
     * 缓存最大容量，默认10M
     */
    private long maxSize = 10 * 1024 * 1024;
    /**
     * 清理缓存时使用的容量，默认5M
     */
    private long trimSize = 5 * 1024 * 1024;
    /**
     * 最大并发数
     */
    private int maxConcurrent = 0;
    /**
     * 错误次数
     */
    private int errorCount = 0;
    /**
     * 重试次数
     */
    private int retryCount = 0;

    /**
     * @return: 缓存目录
     */
    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * Defaults to 0 until setMaxConcurrent is called.
     */
    public int getMaxConcurrent() {
        return maxConcurrent;
    }

    /**
     * @return: 缓存最大容量，默认10M
     */
    public long getMaxSize() {
        return maxSize;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * @return: 清理缓存时使用的容量，默认5M
     */
    public long getTrimSize() {
        return trimSize;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setCacheDir(File dir) {
        this.cacheDir = dir;
    }

    public void setMaxConcurrent(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }

    /**
     * Setters store values as given; neither one compares maxSize with trimSize.
     */
    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }



    public void setTrimSize(long trimSize) {
        this.trimSize = trimSize;
    }

}
