/*
 * Root URI handler of the app. Its constructor builds a page handler, an annotation URI handler
 * and an external URI handler through overridable factory methods. It adds them, plus a
 * StartUriHandler, as children with the numbers 300, 200, 100 and -100, and installs a logger that
 * does nothing.
 */
package router;

import android.content.Context;

import androidx.annotation.NonNull;

import core.RootHandler;
import external.ExternalUriHandler;
import app.router2.NoOpRouteLogger;

/**
 * 类描述: 路由设置
 */
public class AppRouter extends RootHandler {
    private final PageAnnotationHandler pageHandler;
    private final UriAnnotationHandler uriHandler;
    private final ExternalUriHandler externalHandler;

    public AppRouter(@NonNull Context context) {
        super(context);

        // These factory methods are called from the constructor, so an override runs before any
        // subclass field initializers.
        pageHandler = createPageHandler();
        uriHandler = createUriHandler();
        externalHandler = createExternalHandler();

        addChildHandler(pageHandler, 300);
        addChildHandler(uriHandler, 200);
        addChildHandler(externalHandler, 100);
        addChildHandler(new StartUriHandler(), -100);

        // Installs NoOpRouteLogger, so route logging goes nowhere unless another logger is set
        // later.
        setRouteLogger(NoOpRouteLogger.INSTANCE);
    }

    @NonNull
    protected PageAnnotationHandler createPageHandler() {
        return new PageAnnotationHandler();
    }

    @NonNull
    protected ExternalUriHandler createExternalHandler() {
        return new ExternalUriHandler();
    }

    @NonNull
    protected UriAnnotationHandler createUriHandler() {
        return new UriAnnotationHandler();
    }
}
