package routing;

import app.router2.RouteHandler;

/**
 * A service that fills a URI handler with its routes when the Router routes the handler to it.
 */
public interface HandlerInitializer<T extends RouteRequest> extends RouteHandler<T> {
}
