/*
 * Top of the URI handler tree. It holds the application context, the child handlers ordered by
 * priority, and an optional route observer.
 */
package core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.router.config.RouterConfig;
import routing.RouteObserver;
import utils.HandlerList;

/**
 * The root of the router's URI handler tree: child handlers ordered by priority (highest first).
 */
public class RootHandler extends UriHandler implements RouterConfig {

    @NonNull
    private final Context context;
    @NonNull
    private final HandlerList<UriHandler> children = new HandlerList<>();
    @Nullable
    private RouteObserver routeLogger;

    public RootHandler(@NonNull Context context) {
        // The application context is kept when there is one, so the long-lived root does not hold
        // an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * Returns this so calls can be chained. The children are ordered by the given priority, not by
     * the order they were added.
     */
    public RootHandler addChildHandler(@NonNull UriHandler handler, int priority) {
        children.add(handler, priority);
        return this;
    }

    /**
     * Passing null removes the observer.
     */
    public void setRouteLogger(@Nullable RouteObserver routeLogger) {
        this.routeLogger = routeLogger;
    }
}
