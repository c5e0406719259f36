/*
 * UriHandler that AppRouter adds last, with -100; it only overrides toString.
 */
package router;

import core.UriHandler;

public class StartUriHandler extends UriHandler {

    @Override
    public String toString() {
        return "StartUriHandler";
    }
}
