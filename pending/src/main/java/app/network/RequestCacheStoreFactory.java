/*
 * Picks the request executor that runs requests for a given HttpEngine and CacheConfig. When
 * NetAppUtil.isSelfFlagSet() is true it first tries to build a store class loaded by name through
 * reflection. It falls back to a ParsingRequestExecutor when the flag is off or that attempt gives
 * null.
 */
package app.network;

import app.cache2.CacheConfig;
import com.nearme.network.internal.BaseRequest;
import com.nearme.network.util.NetAppUtil;
import com.nearme.network.util.ReflectHelp;

import request.ParsingRequestExecutor;
import request.RequestExecutor;

public class RequestCacheStoreFactory {
    private static <T> RequestExecutor<BaseRequest<T>, T > createExpStore(HttpEngine engine, CacheConfig configInfo){
        RequestExecutor<BaseRequest<T>, T> store = null;
        try {
            // Any exception from the reflective construction, such as a missing class or a
            // constructor mismatch, is swallowed, so null is returned and createStore takes its
            // fallback; the cast is unchecked.
            store = (RequestExecutor<BaseRequest<T>, T>) ReflectHelp.newInstance("com.market.exp.network.ExpNetRequireCacheStore",new Class<?>[]{HttpEngine.class,CacheConfig.class},new Object[]{engine,configInfo});
        } catch (Exception ex) {}
        return store;
    }

    public static<T> RequestExecutor<BaseRequest<T>, T > createStore(HttpEngine engine, CacheConfig configInfo){
        if (NetAppUtil.isSelfFlagSet()) {
            RequestExecutor<BaseRequest<T>, T> store = createExpStore(engine,configInfo);
            if (store != null)
                return store;
        }
        return new ParsingRequestExecutor<>(engine,configInfo);
    }
}
