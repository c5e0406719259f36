/*
 * Stateless interceptor whose private constructor leaves INSTANCE as the only object;
 * PageAnnotationHandler adds it.
 */
package router;

import core.UriInterceptor;

public class DefaultInterceptor implements UriInterceptor {
    public static final DefaultInterceptor INSTANCE = new DefaultInterceptor();

    private DefaultInterceptor() {
    }
}
