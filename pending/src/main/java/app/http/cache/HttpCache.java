package app.http.cache;

import com.nearme.okhttp3.Request;
import com.nearme.okhttp3.Response;

import java.io.IOException;

/**
 * Cache used by the HTTP client.
 */
public interface HttpCache {
    /**
     * Looks up a stored response matching the request.
     */
    Response get(Request request) throws IOException;

    /**
     * Begins storing the response; its body is written through the returned request's sink, and
     * abort cancels that write.
     */
    CacheRequest put(Response response) throws IOException;

    /**
     * Removes any cache entries for the supplied {@code request}.
     */
    void remove(Request request) throws IOException;

    /**
     * Updates the stored {@code cached} response from {@code network}.
     */
    void update(Response cached, Response network);

    /**
     * Tracks a response served according to {@code cacheStrategy2}.
     */
    void trackResponse(CacheStrategy2 cacheStrategy2);

    /**
     * Tracks a conditional request satisfied by this cache.
     */
    void trackConditionalCacheHit();
}
