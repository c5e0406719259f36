/*
 * Callback that receives one routed request of type T.
 */
package app.router2;

import routing.RouteRequest;

public interface RouteHandler<T extends RouteRequest> {
    void handle(T t);
}
