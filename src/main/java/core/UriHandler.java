/*
 * Base node for URI handlers; it collects interceptors in the order they are added.
 */
package core;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import routing.RouteRequest;

/**
 * A node of the router's URI handler tree, with its interceptors in the order added.
 */
public class UriHandler implements RouteRequest {

    @NonNull
    private final List<UriInterceptor> interceptors = new ArrayList<>();

    public UriHandler addInterceptor(@NonNull UriInterceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    @NonNull
    public List<UriInterceptor> getInterceptors() {
        // Returns the live list, not a copy, so changes made through it change this handler's
        // interceptors.
        return interceptors;
    }
}
