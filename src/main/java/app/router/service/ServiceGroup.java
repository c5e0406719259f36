/*
 * Holds the implementation classes registered for one service interface and creates instances on
 * lookup. Each key maps to a class and a singleton flag. A non-singleton lookup makes a new
 * instance every time. Singletons are shared through static maps keyed by implementation class, so
 * a class registered under several interfaces yields one object. newInstance prefers a static
 * no-argument @RouterProvider method, then the given provider, and runs the initializer callback
 * before a singleton is published.
 */
package app.router.service;

import com.heytap.cdo.component.annotation.RouterProvider;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.router.config.RouterLogger;
import app.router.util.InitCallback;
import app.router.util.KeyConstants;
import navigation.DefaultNavigator;

/**
 * The implementations of one service interface, by key. Singleton implementations are made once
 * per class (shared by every interface the class is registered for) and kept.
 */
public class ServiceGroup<I> {

    /** Finished singletons, by implementation class. */
    private static final Map<Class<?>, Object> sSingletons = new ConcurrentHashMap<>();
    /** Singletons whose initializer is still running; only the creating thread reaches them. */
    private static final Map<Class<?>, Object> sCreating = new ConcurrentHashMap<>();
    /** One creation lock per implementation class. */
    private static final Map<Class<?>, Object> sLocks = new ConcurrentHashMap<>();

    private final Class<I> type;
    private final Map<String, Class<?>> impls = new LinkedHashMap<>();
    /**
     * Both maps change together under this object's lock; LinkedHashMap keeps registration order
     * for getAll.
     */
    private final Map<String, Boolean> singletonKeys = new LinkedHashMap<>();

    ServiceGroup(Class<I> type) {
        this.type = type;
    }

    synchronized void put(String key, Class<?> implClass, boolean singleton) {
        impls.put(key, implClass);
        singletonKeys.put(key, singleton);
    }

    /**
     * The implementation under key, made with provider (the default navigator when null), with
     * callback run on a newly made instance. Null when no class is registered under key or it
     * cannot be made.
     */
    public Object create(String key, ServiceProvider provider, InitCallback callback) {
        Class<?> implClass;
        boolean singleton;
        // The lock covers only the map lookup, so slow construction does not block lookups of
        // other keys.
        synchronized (this) {
            implClass = impls.get(key);
            singleton = Boolean.TRUE.equals(singletonKeys.get(key));
        }
        if (implClass == null) {
            return null;
        }
        if (!singleton) {
            // A non-singleton gets a fresh instance and runs the callback on every call.
            return newInstance(implClass, provider, callback, false);
        }
        // Fast path without a lock once the singleton exists. The callback given here is not run
        // again, even when the first creation came through another interface's group.
        Object instance = sSingletons.get(implClass);
        if (instance != null) {
            return instance;
        }
        Object lock = sLocks.get(implClass);
        // putIfAbsent keeps one lock object per class even when threads race on the first lookup.
        if (lock == null) {
            Object created = new Object();
            lock = sLocks.putIfAbsent(implClass, created);
            if (lock == null) {
                lock = created;
            }
        }
        // Other threads wait here until the instance and its initializer are done; the creating
        // thread itself (an initializer looking the service up again) gets the instance early.
        synchronized (lock) {
            instance = sSingletons.get(implClass);
            if (instance == null) {
                // While a class is in sCreating, only its creating thread can get here, because
                // Java monitors are re-entrant and other threads wait on the lock. That thread
                // gets the instance its initializer is still setting up, instead of creating a
                // second one.
                instance = sCreating.get(implClass);
            }
            if (instance == null) {
                instance = newInstance(implClass, provider, callback, true);
            }
            return instance;
        }
    }

    /** Every registered implementation of this interface, in registration order. */
    @SuppressWarnings("unchecked")
    public <T extends I> List<T> getAll() {
        List<String> keys;
        synchronized (this) {
            // The keys are copied under the lock so the creation below runs without holding it.
            keys = new ArrayList<>(impls.keySet());
        }
        InitializerFactory.Initializers<I> initializers = InitializerFactory.forService(type);
        List<T> all = new ArrayList<>();
        for (String key : keys) {
            // The default implementation key maps to the default initializer key, matching how
            // ServiceRegistry.register and InitializerFactory.register store empty keys. Any other
            // key is used unchanged for both.
            InitCallback<I> callback = initializers.get(
                    key.equals(KeyConstants.DEFAULT_KEY + KeyConstants.SUFFIX)
                            ? KeyConstants.DEFAULT_INITIALIZER_KEY : key);
            Object instance = create(key, DefaultNavigator.INSTANCE, callback);
            // Implementations that fail to create are left out, so the list can be shorter than
            // the number of keys.
            if (instance != null) {
                all.add((T) instance);
            }
        }
        return all;
    }

    @SuppressWarnings("unchecked")
    private Object newInstance(Class<?> implClass, ServiceProvider provider, InitCallback callback,
            boolean singleton) {
        try {
            Object instance = null;
            Method providerMethod = findProviderMethod(implClass);
            if (providerMethod != null) {
                providerMethod.setAccessible(true);
                // A null receiver works because findProviderMethod returns only static methods.
                instance = providerMethod.invoke(null);
            } else {
                instance = (provider != null ? provider : DefaultNavigator.INSTANCE).create(implClass);
            }
            // A null result is returned as is and not cached, so a later lookup tries again.
            if (instance == null) {
                return null;
            }
            if (singleton) {
                // Published for re-entrant lookups by the creating thread before the callback
                // runs. The finally removes it even when the callback throws.
                sCreating.put(implClass, instance);
            }
            try {
                if (callback != null) {
                    callback.a(instance);
                }
            } finally {
                if (singleton) {
                    sCreating.remove(implClass);
                }
            }
            if (singleton) {
                // Stored only after the callback finishes, so other threads never get a singleton
                // before its initializer has run. If the callback throws, the catch below logs the
                // error and returns null, and nothing is kept.
                sSingletons.put(implClass, instance);
            }
            return instance;
        } catch (Throwable t) {
            RouterLogger.error("create " + implClass.getName() + " for " + type.getName() + " failed: " + t);
            RouterLogger.exception(t);
            return null;
        }
    }

    private static Method findProviderMethod(Class<?> implClass) {
        // Only methods declared on the class itself are searched. When several qualify, the one
        // returned depends on the order of getDeclaredMethods, which is unspecified.
        for (Method method : implClass.getDeclaredMethods()) {
            if (method.isAnnotationPresent(RouterProvider.class)
                    && Modifier.isStatic(method.getModifiers())
                    && method.getParameterTypes().length == 0) {
                return method;
            }
        }
        return null;
    }
}
