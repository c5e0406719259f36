/*
 * Handler holding a map from strings to RouteHandler children. Registration is deferred to its
 * InitHelper, whose doInit calls registerUris to pass this handler and UriRegistry to
 * Router.route.
 */
package router;

import core.UriHandler;
import app.router2.Router;
import utils.InitHelper;

import java.util.HashMap;
import java.util.Map;

public class UriAnnotationHandler extends UriHandler {
    private final Map<String, RouteHandler> uriHandlers = new HashMap<>();

    private final InitHelper uriNavigator = new InitHelper("UriAnnotationHandler") {
        @Override
        protected void doInit() {
            registerUris();
        }
    };

    /**
     * Protected, so a subclass can change how URIs are registered.
     */
    protected void registerUris() {
        Router.route(this, UriRegistry.class);
    }

    @Override
    public String toString() {
        return "UriAnnotationHandler";
    }
}
