/*
 * Shared UriHandler that PageAnnotationHandler installs as its not-found handler; it only
 * overrides toString.
 */
package router;

import core.UriHandler;

public class NotFoundHandler extends UriHandler {
    public static final NotFoundHandler INSTANCE = new NotFoundHandler();

    @Override
    public String toString() {
        return "NotFoundHandler";
    }
}
