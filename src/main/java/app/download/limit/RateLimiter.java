/*
 * Holds a single read-only figure; the interface places no range on it.
 */
package app.download.limit;

/**
 * Given by the stage to each child request: a figure (the stage passes its restart count) read when
 * the request is made.
 */
public interface RateLimiter {
    int getLimit();
}
