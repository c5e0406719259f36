/*
 * Contract for sending one request to the handlers registered under a handler class.
 */
package app.router2;

import routing.RouteRequest;

public interface RouteDispatcher {
    <T extends RouteRequest> void dispatch(T t, Class<? extends RouteHandler<T>> clazz);
}
