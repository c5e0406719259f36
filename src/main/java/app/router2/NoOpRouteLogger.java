/*
 * Shared RouteObserver instance that declares no members of its own.
 */
package app.router2;

import routing.RouteObserver;

public class NoOpRouteLogger implements RouteObserver {

    public static final NoOpRouteLogger INSTANCE = new NoOpRouteLogger();
}
