package app.http.cache;

import java.io.IOException;

import okio.Sink;

/**
 * One pending cache write; the body goes to its sink, or abort() drops it.
 */
public interface CacheRequest {
    /**
     * Returns the sink the response body is written to.
     */
    Sink body() throws IOException;

    /**
     * Aborts this cache write.
     */
    void abort();
}
