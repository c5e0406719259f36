/*
 * A FileCache subclass whose only addition is the DownloadConfig given at construction, kept for
 * its lifetime and returned unchanged.
 */
package cache;

import com.nearme.thor.core.file.DownloadConfig;

import tempfile.FileCache;

/**
 * The engine's in-memory record of the temp files it is writing (key, URL, path), valid while
 * the file is on disk.
 */
public class MemoryCache extends FileCache {

    private final DownloadConfig config;

    public MemoryCache(DownloadConfig config) {
        this.config = config;
    }

    public DownloadConfig getConfig() {
        return config;
    }
}
