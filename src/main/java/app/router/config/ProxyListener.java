/*
 * Told the service type and key each time a do-nothing proxy stands in for a missing
 * implementation.
 */
package app.router.config;

/**
 * Told when the router hands out a do-nothing proxy because no implementation was registered.
 */
public interface ProxyListener {
    void onProxyCreated(Class<?> serviceType, String key);
}
