package core;

/**
 * Runs before a UriHandler handles a URI.
 */
public interface UriInterceptor {
}
