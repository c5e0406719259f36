/*
 * Process-wide singleton that hands out HttpEngine instances and one shared thread pool. When
 * NetAppUtil.isSelfFlagSet() is true, createEngine first tries an engine class loaded by name
 * through reflection with the CacheConfig. If that gives null, or the flag is off, it builds a
 * DefaultHttpEngine.
 */
package app.network;

import androidx.annotation.Nullable;

import app.cache2.CacheConfig;
import com.nearme.network.util.NetAppUtil;
import com.nearme.network.util.ReflectHelp;
import com.nearme.common.util.Singleton;

import engine.DefaultHttpEngine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpEngineFactory {
    private static Singleton<HttpEngineFactory, Void> instance = new Singleton<HttpEngineFactory, Void>() {
        @Override
        protected HttpEngineFactory create(Void arg) {
            return new HttpEngineFactory();
        }
    };

    /**
     * Cached pool: it creates threads on demand and reuses idle ones, and every caller of
     * getExecutor shares this one pool through the singleton.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpEngineFactory getInstance() {
        // The Singleton helper builds the factory on first call; the argument is unused by create,
        // so null is passed.
        return instance.getInstance(null);
    }

    @Nullable
    private HttpEngine createExpEngine(CacheConfig config) {
        HttpEngine engine = null;
        try {
            // Any exception here, such as the class being absent, is swallowed and leaves engine
            // null, which makes createEngine fall back to DefaultHttpEngine.
            engine = (HttpEngine) ReflectHelp.newInstance("com.market.exp.network.ExpCacheTapHttpEngine", new Class[]{CacheConfig.class}, new Object[]{config});
        } catch (Exception e) {}
        return engine;
    }

    public HttpEngine createEngine(CacheConfig config) {
        if (NetAppUtil.isSelfFlagSet()) {

            HttpEngine engine = createExpEngine(config);
            //exp exist
            if (engine != null) {
                return engine;
            }
        }

        return new DefaultHttpEngine(config);
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
