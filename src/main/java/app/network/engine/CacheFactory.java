/*
 * Supplies the engine's three NetworkCache instances. Each call builds a new adapter, which
 * reaches the BasicCacheProvider looked up once in the constructor and opens its own named
 * memory-file cache from it.
 */
package app.network.engine;

import app.router.CdoRouter;
import com.nearme.cache.BasicCacheProvider;
import com.nearme.network.cache.NetworkCache;

import netcore.RemoteConfigCallback;

class CacheFactory implements RemoteConfigCallback.CacheSupplier {
    final BasicCacheProvider cacheManager;
    final NetRequestEngineImpl owner;

    CacheFactory(NetRequestEngineImpl owner) {
        this.owner = owner;
        // Looked up through the router when the factory is built. Every adapter created later
        // reaches this same provider through the factory field.
        cacheManager = CdoRouter.getService(BasicCacheProvider.class);
    }
    @Override
    public NetworkCache networkCache() {
        return new NetworkCacheAdapter(this);
    }

    @Override
    public NetworkCache certificateCache() {
        return new CertificateCacheAdapter(this);
    }

    @Override
    public NetworkCache offlineCache() {
        return new OfflineCacheAdapter(this);
    }

}
