package com.nearme.network.cache;

/**
 * How a request uses the response cache.
 */
public enum CacheStrategy {
    /** a fresh cached response (by its Cache-Control max-age) is used, otherwise the network */
    STANDERED,
    /** always the network; the response is not stored */
    FORCE_NETWORK,
}
