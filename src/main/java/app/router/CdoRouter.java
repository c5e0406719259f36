/*
 * Static entry point for looking up service implementations registered in ServiceRegistry and for
 * one-time router setup. Every single-service getter funnels into resolveService, which supplies
 * defaults for the key, provider and init callback. It then tries a fixed sequence of registry
 * keys and can fall back to a dynamic proxy. init stores the global options that control logging
 * and that proxy fallback, so it should run, on the main thread, before any lookups that rely on
 * them.
 */
package app.router;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.router2.Router;

import app.router.config.ConfigBuilder;
import app.router.config.ProxyListener;
import app.router.config.RouterConfig;
import app.router.config.RouterLogger;

import app.router.proxy.ProxyHandler;

import app.router.service.ContextServiceProvider;
import app.router.service.InitializerFactory;
import app.router.service.ServiceProvider;
import app.router.service.ServiceRegistry;

import app.router.util.InitCallback;
import app.router.util.KeyConstants;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * 对外提供路由服务获取及初始化方法
 *
 */
public class CdoRouter {

    @SuppressLint("StaticFieldLeak")
    private static RouterConfig sConfig;

    private static ConfigBuilder sGlobalOptions;

    public static <I, T extends I> List<T> getAllServices(Class<I> serviceName) {
        return ServiceRegistry.getGroup(serviceName).getAll();
    }

    /**
     * An empty key makes resolveService use the default service key, and the provider comes from
     * Router.getNavigator().
     */
    @Nullable
    public static <T> T getService(Class<T> serviceName) {
        return getServiceByKey(serviceName, "");
    }

    /**
     * Uses the same default key, but the implementation is created with a ContextServiceProvider
     * built from the given context.
     */
    @Nullable
    public static <T> T getServiceWithContext(Class<T> serviceName, Context context) {
        return getServiceWithInitializer(serviceName, "", new ContextServiceProvider(context));
    }

    @Nullable
    public static <T> T getServiceByKey(Class<T> serviceName, String key) {
        return getServiceWithInitializer(serviceName, key, Router.getNavigator());
    }

    @Nullable
    public static <T> T getServiceWithInitializer(Class<T> serviceName, String key, ServiceProvider provider) {
        return getServiceWithCallback(serviceName, key, provider, null);
    }

    @Nullable
    public static <T> T getServiceWithCallback(Class<T> serviceName, String key, ServiceProvider provider, InitCallback<T> callback) {
        return resolveService(serviceName, key, provider, callback, false);
    }

    @Nullable
    public static <T> T resolveService(Class<T> serviceType, String key,
            ServiceProvider serviceProvider, InitCallback<T> callback, boolean requireMockable) {
        // The registry is initialized before any group lookup below.
        ServiceRegistry.ensureInitialized();
        // With no callback given, the initializer registered for this service is used. It is keyed
        // by the caller's key, or by the default initializer key when the key is empty; this
        // lookup sees the key before the next line replaces an empty one.
        if (callback == null) {
            callback = InitializerFactory.forService(serviceType)
                    .get(TextUtils.isEmpty(key) ?
                        "default_service_initializer_key" : key);
        }
        key = TextUtils.isEmpty(key) ? "default_service_key" : key;

        // 依次查找静默mock、mock、指定key及默认key的实现
        Object impl = ServiceRegistry.getGroup(serviceType).create(key + "_mock_silently", serviceProvider, callback);
        // For an empty key the sequence is default_service_key_mock_silently, then
        // default_service_key_mock (only when requireMockable is true), then default_service_key.
        if (impl == null && requireMockable) {
            impl = ServiceRegistry.getGroup(serviceType).create(key + "_mock", serviceProvider, callback);
        }
        if (impl == null) {
            impl = ServiceRegistry.getGroup(serviceType).create(key, serviceProvider, callback);
        }
        // The last registry attempt uses the default key with KeyConstants.SUFFIX appended,
        // whatever key the caller gave.
        if (impl == null) {
            impl = ServiceRegistry.getGroup(serviceType)
                    .create("default_service_key" + KeyConstants.SUFFIX, serviceProvider, callback);
        }
        // When nothing is registered, a proxy is built only if init supplied options with enabled
        // set and the requested type is an interface; otherwise null is returned.
        if (impl == null) {
            RouterLogger.error("there is no implementation of " + serviceType.getCanonicalName() + " with key " + key);
            // Any Throwable from proxy creation or from the listener is logged and swallowed,
            // which leaves impl null.
            try {
                ConfigBuilder options = sGlobalOptions;
                if (options != null && options.enabled && serviceType.isInterface()) {
                    RouterLogger.info("build dynamic proxy impl of " + serviceType.getCanonicalName());
                    // Calls on the proxy go to ProxyHandler. The listener, if any, is told which
                    // type and key received a proxy instead of a real implementation.
                    impl = Proxy.newProxyInstance(serviceType.getClassLoader(), new Class[]{serviceType}, new ProxyHandler());
                    ProxyListener listener = sGlobalOptions.listener;
                    if (listener != null) {
                        listener.onProxyCreated(serviceType, key);
                    }
                }
            } catch (Throwable t) {
                RouterLogger.error(serviceType.getCanonicalName() + " dynamic proxy fail " + t);
            }
        }
        // The cast is unchecked, so a mismatched registration surfaces as a ClassCastException at
        // the caller's assignment.
        return (T) impl;
    }

    /**
     * Options, when given, replace the global options and logger settings on every call, but the
     * config is kept only from the first call. A repeated call logs an error and does not throw.
     */
    public static void init(@NonNull RouterConfig config, @Nullable ConfigBuilder options) {
        if (options != null) {
            sGlobalOptions = options;
            RouterLogger.setLogger(options.logger);
            RouterLogger.setEnableLog(sGlobalOptions.enableLog);
            RouterLogger.setEnableDebug(sGlobalOptions.enableDebug);
        }

        if (!RouterLogger.isLoggerSet()) {
            Log.w("CdoRouter", "!!当前未设置Logger,建议通过 RouterDebugger.setLogger()方法设置Logger");
            Log.w("CdoRouter", "!!并在测试环境通过 RouterDebugger.EnableLog(true)方法开启日志");
            Log.w("CdoRouter", "!!通过Debugger.setEnableDebug(true)方法在测试环境及时抛出严重类型异常");
        }
        // Calling from a thread other than the main one only logs an error, and initialization
        // still proceeds.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            RouterLogger.error("初始化方法init应该在主线程调用");
        }
        if (sConfig == null) {
            sConfig = config;
        } else {
            RouterLogger.error("请勿重复初始化UriRouter");
        }
    }

}
