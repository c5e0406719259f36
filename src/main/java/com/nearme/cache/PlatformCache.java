package com.nearme.cache;

import android.text.TextUtils;

import cache.BaseCache;
import cachepolicy.CachePolicy;
import cachepolicy.DefaultCachePolicy;
import cachepolicy.MemoryWithFileCachePolicy;
import cachepolicy.ThreadSafeCachePolicy;

import com.nearme.network.proguard.annotations.DoNotProGuard;
import com.nearme.network.util.FileUtil;
import com.nearme.platform.cache.CacheBuilder;

import java.io.File;

/**
 * {@link CacheStore} backed by a cache built with {@link CacheBuilder}.
 */
public class PlatformCache implements CacheStore {
	

	/**
	 * Assigned once by whichever constructor runs; every CacheStore method delegates to it.
	 */
	private BaseCache cache;
	
	/**
	 * memory cache
	 * @param size the memory cache size
	 * @param threadSafe  whether thread safe 
	 */
    public PlatformCache(int size, boolean threadSafe) {
        // The maximum count is Integer.MAX_VALUE, so only the size limit bounds this cache.
        // threadSafe picks ThreadSafeCachePolicy, otherwise DefaultCachePolicy.
        cache = CacheBuilder.newMemoryBuilder().setPolicy(threadSafe ? new ThreadSafeCachePolicy() : new DefaultCachePolicy())
                .setMemoryMaxSize(size).setMaxCount(Integer.MAX_VALUE).build();
    }
    
    @Override
    public <K> void putWithIndex(K key, K value, int type) {
    	cache.putWithIndex(key, value, type);
    }

    /**
     * {@link com.nearme.network.proguard.annotations.DoNotProGuard}
     *
     * @return {@link BaseCache}
     */
    @DoNotProGuard
    public BaseCache getCache() {
        return cache;
    }
    
    @Override
    public <K,V> V  get(K key) {
        return cache.get(key);
    }
    
    @Override
    public <K,V> void put(K key, V value) {
        cache.put(key, value);
    }

    /**
     * memory cache together with file cache
     *
     * @param cacheDir            cache store location, used only if it is not empty and accepted by {@link FileUtil}
     * @param memoryCacheMaxSize  total memory cache max capacity
     * @param fileCacheMaxSize    total file cache max capacity
     * @param threadSafe          threadSafe or not
     */
    public PlatformCache(String cacheDir, int memoryCacheMaxSize, long fileCacheMaxSize, boolean threadSafe) {
        CacheBuilder.Builder builder = CacheBuilder.newMemoryFileBuilder()
                .setPolicy(threadSafe ? new ThreadSafeCachePolicy() : new DefaultCachePolicy())
                .setMemoryMaxSize(memoryCacheMaxSize).setFileMaxSize(fileCacheMaxSize).setMaxCount(Integer.MAX_VALUE);
        // A directory is set only when cacheDir is non-empty and FileUtil.exists2 accepts it.
        // Otherwise no directory is set on the builder.
        if (!TextUtils.isEmpty(cacheDir)) {
            if (FileUtil.exists2(cacheDir)) {
                builder.setCacheDir(new File(cacheDir));
            }
        }
        cache = builder.build();
    }

    /**
     * file cache
     *
     * @param cacheDir                cache store location, used only if it is not empty and accepted by {@link FileUtil}
     * @param fileCacheMaxSize        total file cache max capacity
     * @param threadSafe              threadSafe or not
     * @param memoryCacheAlayWithFile selects the memory-with-file policy when not thread safe
     */
    public PlatformCache(String cacheDir, long fileCacheMaxSize, boolean threadSafe, boolean memoryCacheAlayWithFile) {
        // threadSafe takes precedence. memoryCacheAlayWithFile chooses MemoryWithFileCachePolicy
        // only when threadSafe is false.
        CachePolicy builder = threadSafe ? new ThreadSafeCachePolicy() : (memoryCacheAlayWithFile ? new MemoryWithFileCachePolicy() : new DefaultCachePolicy());
        CacheBuilder.Builder builder1 = CacheBuilder.newFileBuilder().setPolicy(builder).setMaxCount(Integer.MAX_VALUE).setFileMaxSize(fileCacheMaxSize);
        // Same directory rule as the memory-with-file constructor.
        if (!TextUtils.isEmpty(cacheDir)) {
            if (FileUtil.exists2(cacheDir)) {
                builder1.setCacheDir(new File(cacheDir));
            }
        }
        cache = builder1.build();
    }
    
}
