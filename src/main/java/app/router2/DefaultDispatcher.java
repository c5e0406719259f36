/*
 * Delivers a request to every handler CdoRouter lists for the given handler class, calling handle
 * on each in iteration order; with no handlers nothing happens, and an exception from one handler
 * stops the rest.
 */
package app.router2;

import app.router.CdoRouter;

import routing.RouteRequest;

import java.util.Iterator;

public class DefaultDispatcher implements RouteDispatcher {

    public static final RouteDispatcher INSTANCE = new DefaultDispatcher();

    @Override
    public <T extends RouteRequest> void dispatch(T in, Class<? extends RouteHandler<T>> handlerClass) {
        for (Iterator iterator = CdoRouter.getAllServices(handlerClass).iterator(); iterator.hasNext();) {
            RouteHandler handler = (RouteHandler) iterator.next();
            handler.handle(in);
        }
    }
}
