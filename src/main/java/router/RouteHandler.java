/*
 * UriHandler that holds a list of child handlers and an optional not-found handler. The not-found
 * handler stays null until set, and its setter returns this for chaining.
 */
package router;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.UriHandler;
import utils.HandlerList;

public class RouteHandler extends UriHandler {
    @NonNull
    private final HandlerList<UriHandler> handlers = new HandlerList<>();
    @Nullable
    private UriHandler notFoundHandler = null;

    public RouteHandler setNotFoundHandler(@NonNull UriHandler handler) {
        notFoundHandler = handler;
        return this;
    }

}
