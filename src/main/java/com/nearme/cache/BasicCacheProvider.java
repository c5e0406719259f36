package com.nearme.cache;

/**
 * Provider of cache stores. An implementation of this interface is expected to provide cache stores.
 */
public interface BasicCacheProvider extends CacheProvider {

}
