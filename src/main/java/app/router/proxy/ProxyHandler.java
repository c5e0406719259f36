/*
 * Answers every call on a proxy for an unimplemented service by doing nothing and returning a zero
 * result.
 */
package app.router.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import app.router.config.RouterLogger;

/**
 * Stands in for a service nobody implements: every call does nothing and returns the return
 * type's zero value (null, 0, false).
 */
public class ProxyHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // The Object methods that a proxy forwards are answered without a warning. equals and
        // hashCode work by identity, so the proxy behaves consistently as a key in sets and maps.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "RouterProxy@" + Integer.toHexString(System.identityHashCode(proxy));
                default:
                    return null;
            }
        }
        RouterLogger.warn("proxy call " + method.getDeclaringClass().getName() + "." + method.getName());
        Class<?> type = method.getReturnType();
        // Reference and void returns get null. Each primitive gets a zero boxed in its own
        // wrapper, because a proxy that returns, say, an Integer for a long method fails with
        // ClassCastException when the result is unboxed.
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        // Only double is left once every other primitive has been checked.
        return 0d;
    }
}
