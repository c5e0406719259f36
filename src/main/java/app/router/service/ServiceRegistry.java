/*
 * Maps each service interface to the ServiceGroup of its implementations. The first getGroup or
 * InitializerFactory.forService call runs ensureInitialized, which scans the annotated classes
 * once. It registers each @RouterService class under every interface the class lists, and hands
 * each @ServiceInitializer class to InitializerFactory.
 */
package app.router.service;

import android.text.TextUtils;

import com.heytap.cdo.component.annotation.RouterService;
import com.heytap.cdo.component.annotation.ServiceInitializer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.router.config.RouterLogger;
import app.router.util.KeyConstants;

/**
 * The router's registry: for each service interface, its implementations by key. Filled once, on
 * the first lookup, from the app's @RouterService and @ServiceInitializer classes.
 */
public class ServiceRegistry {

    private static final Map<Class<?>, ServiceGroup<?>> sGroups = new ConcurrentHashMap<>();
    private static volatile boolean sInitialized = false;

    public static void ensureInitialized() {
        // Double-checked locking: the volatile flag is set only after every class is registered. A
        // thread that sees true therefore also sees the full registry, and only one thread runs
        // the scan.
        if (sInitialized) {
            return;
        }
        synchronized (ServiceRegistry.class) {
            if (sInitialized) {
                return;
            }
            long start = System.currentTimeMillis();
            int count = 0;
            // A class with both annotations is registered both ways. If the scan throws, the flag
            // stays false and the next lookup scans again.
            for (Class<?> clazz : ServiceIndex.findAnnotatedClasses(ServiceRegistry.class.getClassLoader())) {
                RouterService service = clazz.getAnnotation(RouterService.class);
                if (service != null) {
                    for (Class<?> type : service.interfaces()) {
                        // register reaches the group through groupOf rather than getGroup, so
                        // registering does not re-enter this method on the same thread.
                        register(type, service.key(), clazz, service.singleton());
                        count++;
                    }
                }
                ServiceInitializer initializer = clazz.getAnnotation(ServiceInitializer.class);
                if (initializer != null) {
                    InitializerFactory.register(initializer.initInterface(), initializer.key(), clazz);
                }
            }
            sInitialized = true;
            RouterLogger.info("registered " + count + " services in "
                    + (System.currentTimeMillis() - start) + " ms");
        }
    }

    /**
     * Adds implClass as the implementation of type under key (an empty key is the default key).
     * A key registered twice keeps the later class.
     */
    public static void register(Class<?> type, String key, Class<?> implClass, boolean singleton) {
        // An implementation that is not a subtype of the interface is logged and dropped.
        if (!type.isAssignableFrom(implClass)) {
            RouterLogger.error(implClass.getName() + " does not implement " + type.getName());
            return;
        }
        // An empty key becomes the default key plus the suffix, the same key that getAll maps to
        // the default initializer.
        String realKey = TextUtils.isEmpty(key) ? KeyConstants.DEFAULT_KEY + KeyConstants.SUFFIX : key;
        groupOf(type).put(realKey, implClass, singleton);
    }

    @SuppressWarnings("unchecked")
    public static <I> ServiceGroup<I> getGroup(Class<I> type) {
        ensureInitialized();
        // A type with no registrations still gets an empty group, which is kept from then on.
        return groupOf(type);
    }

    @SuppressWarnings("unchecked")
    private static <I> ServiceGroup<I> groupOf(Class<I> type) {
        ServiceGroup<?> group = sGroups.get(type);
        if (group == null) {
            ServiceGroup<I> created = new ServiceGroup<>(type);
            // putIfAbsent ensures that racing first callers share one group.
            group = sGroups.putIfAbsent(type, created);
            if (group == null) {
                group = created;
            }
        }
        return (ServiceGroup<I>) group;
    }
}
