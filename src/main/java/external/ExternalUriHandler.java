/*
 * Adds nothing to UriHandler but a fixed toString name for handlers of links that open outside the
 * app.
 */
package external;

import core.UriHandler;

/**
 * Handles URIs that leave the app (other apps' pages).
 */
public class ExternalUriHandler extends UriHandler {

    @Override
    public String toString() {
        return "ExternalUriHandler";
    }
}
