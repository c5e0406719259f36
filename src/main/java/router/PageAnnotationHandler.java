/*
 * Route handler for page URIs under the scheme and host built into pageRoute. The constructor
 * attaches the default interceptor and the shared not-found handler. Page registration is
 * deferred: the InitHelper calls registerPages from doInit, which hands this handler and
 * PageRegistry to Router.route.
 */
package router;

import app.router2.Router;
import utils.InitHelper;
import utils.UriUtils;

public class PageAnnotationHandler extends RouteHandler {
    public static final String pageRoute = UriUtils.schemeHost("cdo_router", "page");
    private final InitHelper pageNavigator = new InitHelper("PageAnnotationHandler") {
        @Override
        protected void doInit() {
            registerPages();
        }
    };

    public PageAnnotationHandler() {
        addInterceptor(DefaultInterceptor.INSTANCE);
        setNotFoundHandler(NotFoundHandler.INSTANCE);
    }

    /**
     * Protected, so a subclass can register pages differently.
     */
    protected void registerPages() {
        Router.route(this, PageRegistry.class);
    }

    @Override
    public String toString() {
        return "PageAnnotationHandler";
    }

}
