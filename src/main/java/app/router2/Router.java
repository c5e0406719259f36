/*
 * Static entry point for routing: route passes the request and handler class to the static
 * dispatcher, which starts as DefaultDispatcher.INSTANCE, and getNavigator returns the shared
 * navigator, which starts as DefaultNavigator.INSTANCE.
 */
package app.router2;

import androidx.annotation.NonNull;

import navigation.DefaultNavigator;
import navigation.Navigator;

import routing.RouteRequest;

public class Router {

    @NonNull
    private static Navigator navigator = DefaultNavigator.INSTANCE;
    @NonNull
    private static RouteDispatcher dispatcher = DefaultDispatcher.INSTANCE;
    @NonNull
    private static JumpTargetBase logger = DefaultLogger.INSTANCE;

    @NonNull
    public static Navigator getNavigator() {
        return navigator;
    }

    public static <T extends RouteRequest> void route(T in, Class<? extends RouteHandler<T>> handlerClass) {
        dispatcher.dispatch(in, handlerClass);
    }
}
