/*
 * Keeps the initializer classes that the registry scan finds for each service interface, and
 * creates each initializer on its first lookup. ServiceRegistry.ensureInitialized calls register
 * during its scan. forService runs that scan first, so lookups see every registered class. Each
 * interface gets one shared Initializers object, whose get keeps one instance per key.
 */
package app.router.service;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.router.config.RouterLogger;
import app.router.util.InitCallback;
import app.router.util.KeyConstants;
import navigation.DefaultNavigator;

/**
 * The @ServiceInitializer classes of each service interface, by key; instances are made on first
 * use and kept.
 */
public class InitializerFactory {

    private static final Map<Class<?>, Initializers<?>> sInitializers = new ConcurrentHashMap<>();

    static void register(Class<?> type, String key, Class<?> initializerClass) {
        // A class that does not implement InitCallback is logged and skipped. An empty or null key
        // is stored under the default initializer key.
        if (!InitCallback.class.isAssignableFrom(initializerClass)) {
            RouterLogger.error(initializerClass.getName() + " is not a service initializer");
            return;
        }
        of(type).classes.put(TextUtils.isEmpty(key) ? KeyConstants.DEFAULT_INITIALIZER_KEY : key, initializerClass);
    }

    public static <T> Initializers<T> forService(Class<T> type) {
        // Triggers the one-time scan. register calls of directly instead, because it runs during
        // the scan on the same thread and would otherwise start it again.
        ServiceRegistry.ensureInitialized();
        return of(type);
    }

    @SuppressWarnings("unchecked")
    private static <T> Initializers<T> of(Class<T> type) {
        Initializers<?> initializers = sInitializers.get(type);
        if (initializers == null) {
            Initializers<T> created = new Initializers<>();
            // putIfAbsent makes racing first callers agree on one Initializers: the loser drops
            // its own object and takes the stored one.
            initializers = sInitializers.putIfAbsent(type, created);
            if (initializers == null) {
                initializers = created;
            }
        }
        return (Initializers<T>) initializers;
    }

    public static class Initializers<T> {
        private final Map<String, Class<?>> classes = new ConcurrentHashMap<>();
        private final Map<String, InitCallback<T>> instances = new ConcurrentHashMap<>();

        /** The initializer registered under key, or null. */
        @SuppressWarnings("unchecked")
        public synchronized InitCallback<T> get(String key) {
            if (key == null) {
                return null;
            }
            InitCallback<T> callback = instances.get(key);
            // Because get is synchronized, each key gets one instance even under concurrent
            // lookups. A failed creation is logged and returns null without caching anything, so
            // the next lookup tries again.
            if (callback == null) {
                Class<?> clazz = classes.get(key);
                if (clazz == null) {
                    return null;
                }
                try {
                    callback = (InitCallback<T>) DefaultNavigator.INSTANCE.create(clazz);
                    instances.put(key, callback);
                } catch (Throwable t) {
                    RouterLogger.error("create initializer " + clazz.getName() + " failed: " + t);
                    return null;
                }
            }
            return callback;
        }
    }
}
