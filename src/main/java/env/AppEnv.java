/*
 * Keeps the network engine's environment in one static instance. The builder collects the parts
 * and insists on a context and a serializer. The constructor then sets up a cache manager, hands
 * the context and logger to the network utilities, publishes the instance, and only then makes the
 * engine. Static getters give null or false until a build has run, and building again replaces the
 * instance. Instance methods pass serialization, stats and network info on to the parts given.
 */
package env;

import android.content.Context;

import com.nearme.cache.CacheManager;
import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;

import java.util.Map;

import netcore.RemoteConfigCallback;
import netmonitor.NetInfo;
import netmonitor.NetworkHandler;

/**
 * The network engine's environment: context, caches, logger, serializer, stat collector and
 * network state source, set once through {@link Builder#build()}, which also creates the engine.
 */
public class AppEnv {

    /** log sink of the network engine */
    public interface Logger {
        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        /** a warning that is only written when enabled is set (or the logger decides so) */
        void w(String tag, String msg, boolean enabled);
    }

    /** turns request and result objects into bytes and back */
    public interface Serializer {
        <T> byte[] serialize(T t);

        <T> T deserialize(byte[] bytes, Class<T> clazz, T object);
    }

    /** receives the engine's statistics events */
    public interface StatCollector {
        boolean onEvent(String category, String eventID, long value, Map<String, String> map);
    }

    /**
     * Volatile, so a build on one thread is seen by getters on another.
     */
    private static volatile AppEnv instance;

    private final Context context;
    private final Logger logger;
    private final Serializer serializer;
    private final StatCollector statCollector;
    private final NetworkHandler networkHandler;
    /**
     * Reported by isMonitorEnabled, and false unless setEnabled(true) was called.
     */
    private final boolean enabled;
    private final CacheManager cacheManager;
    /**
     * Created last in the constructor, after the instance is published.
     */
    private final RemoteConfigCallback engine;

    private AppEnv(Builder builder) {
        // Falls back to the context given when it has no application context.
        this.context = builder.context.getApplicationContext() != null
                ? builder.context.getApplicationContext() : builder.context;
        this.logger = builder.logger;
        this.serializer = builder.serializer;
        this.statCollector = builder.statCollector;
        this.networkHandler = builder.networkHandler;
        this.enabled = builder.enabled;
        // A fresh cache manager per build, initialised with the stored context.
        this.cacheManager = new CacheManager();
        this.cacheManager.initial(context);
        NetAppUtil.setAppContext(context);
        // Without a logger, the network log keeps whatever logger it had before.
        if (logger != null) {
            LogUtility.setLogger(logger);
        }
        // published before the engine is made, since the engine reads the environment
        instance = this;
        // The cache supplier goes through as set, null included.
        this.engine = new RemoteConfigCallback(context, builder.cacheSupplier);
    }

    /** the environment, or null before one was built */
    public static AppEnv getInstance() {
        return instance;
    }

    /** the serializer, or null before an environment was built */
    public static Serializer getSerializer() {
        AppEnv env = instance;
        return env == null ? null : env.serializer;
    }

    /**
     * Null before a build or when no handler was set.
     */
    public static NetworkHandler getNetworkHandler() {
        AppEnv env = instance;
        return env == null ? null : env.networkHandler;
    }

    /** the caches of the environment, or null before one was built */
    public static CacheManager getCacheManager() {
        AppEnv env = instance;
        return env == null ? null : env.cacheManager;
    }

    /** whether the engine records monitor data */
    public static boolean isMonitorEnabled() {
        AppEnv env = instance;
        return env != null && env.enabled;
    }

    public Context getContext() {
        return context;
    }

    public RemoteConfigCallback getEngine() {
        return engine;
    }

    public NetInfo getNetworkInfo() {
        // Null when no network handler was given, and the handler's own answer otherwise.
        return networkHandler == null ? null : networkHandler.getNetworkInfo();
    }

    public <T> T deserialize(byte[] bytes, Class<T> clazz, T object) {
        // Never reaches a null serializer, because the constructor is private and build refuses to
        // run without one.
        return serializer.deserialize(bytes, clazz, object);
    }

    public <T> byte[] serialize(T t) {
        return serializer.serialize(t);
    }

    /** passes a statistics event on; false when no collector is set */
    public boolean onEvent(String category, String eventID, long value, Map<String, String> map) {
        return statCollector != null && statCollector.onEvent(category, eventID, value, map);
    }

    /**
     * Setters return the builder for chaining. Parts left unset stay null, and monitoring stays
     * off.
     */
    public static class Builder {
        private final Context context;
        private RemoteConfigCallback.CacheSupplier cacheSupplier;
        private Logger logger;
        private Serializer serializer;
        private StatCollector statCollector;
        private NetworkHandler networkHandler;
        private boolean enabled;

        public Builder(Context context) {
            // A null context fails here at once rather than in build.
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            this.context = context;
        }

        public Builder setCacheSupplier(RemoteConfigCallback.CacheSupplier cacheSupplier) {
            this.cacheSupplier = cacheSupplier;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        /** turns the engine's monitoring on */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setSerializer(Serializer serializer) {
            this.serializer = serializer;
            return this;
        }

        public Builder setStatCollector(StatCollector statCollector) {
            this.statCollector = statCollector;
            return this;
        }

        public Builder setNetworkHandler(NetworkHandler networkHandler) {
            this.networkHandler = networkHandler;
            return this;
        }

        /**
         * @throws IllegalStateException without a serializer
         */
        public AppEnv build() {
            // This is the only check in build; the logger, collector, handler and cache supplier
            // may all be left out.
            if (serializer == null) {
                throw new IllegalStateException("serializer is not set");
            }
            return new AppEnv(this);
        }
    }
}
