package routing;

/**
 * Watches the routes a root handler takes (see core.RootHandler.setRouteLogger).
 */
public interface RouteObserver {
}
