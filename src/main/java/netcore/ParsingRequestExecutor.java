/*
 * Executes one request with two-tier caching around the http engine. executeForResult first asks
 * the network cache, then calls the engine. When the engine throws, it falls back to the offline
 * cache, and it stores fresh 200 answers through store(); every path ends in the request's
 * parseNetworkResponse. isCacheable and cacheKey decide whether caching applies and under which
 * key, while maxAgeMillis and noStore read Cache-Control to choose which caches get a copy. An
 * instance holds no per-request state, so a new one can be made for each call.
 */
package netcore;

import android.text.TextUtils;

import com.nearme.network.cache.CacheSource;
import com.nearme.network.cache.CacheStrategy;
import com.nearme.network.cache.NetworkCache;
import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.BaseRequest;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.internal.Request;
import com.nearme.network.util.LogUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.network.HttpEngine;
import app.network2.NetworkResult;

/**
 * Runs a request through the http engine and parses the response with the request's own parser.
 * <p>
 * GET requests with the standard cache strategy use the network cache: a stored response younger
 * than the max-age its Cache-Control gave is answered without the network. Every 200 answer of such
 * a request is also kept in the offline cache, which answers when the network fails.
 */
public class ParsingRequestExecutor<T> implements RequestExecutor<T> {
    private static final String TAG = "network";

    private final HttpEngine engine;
    private final CacheSource cacheSource;

    public ParsingRequestExecutor(HttpEngine engine, CacheSource cacheSource) {
        this.engine = engine;
        this.cacheSource = cacheSource;
    }

    @Override
    public T execute(BaseRequest<T> request) throws BaseDALException {
        // getData gives the parsed value from executeForResult, and the response itself is
        // dropped.
        return executeForResult(request).getData();
    }

    /**
     * Like {@link #execute}, also giving the response (status, headers).
     */
    public NetworkResult<T> executeForResult(BaseRequest<T> request) throws BaseDALException {
        // A null request fails at once as a BaseDALException wrapping IllegalArgumentException,
        // not later as a NullPointerException.
        if (request == null) {
            throw new BaseDALException(new IllegalArgumentException("request is null"));
        }
        boolean cacheable = isCacheable(request);
        // The key is computed only for cacheable requests; otherwise it stays null and neither
        // cache is touched.
        String key = cacheable ? cacheKey(request) : null;
        if (cacheable) {
            // A hit returns with no network call, and parse errors from the cached body propagate
            // just like those from a network body.
            CachedResponse cached = read(CacheSource.TYPE_NETWORK, key);
            if (cached != null) {
                LogUtility.debug(TAG, "cache hit: " + request.getUrl());
                NetworkResponse response = cached.toResponse();
                return new NetworkResult<>(response, request.parseNetworkResponse(response));
            }
        }
        NetworkResponse response;
        try {
            response = engine.execute(request);
        } catch (BaseDALException e) {
            // Only an engine failure reaches the offline copy; a request that is not cacheable, or
            // that has no stored copy, rethrows the original exception unchanged.
            CachedResponse offline = cacheable ? read(CacheSource.TYPE_OFFLINE, key) : null;
            if (offline == null) {
                throw e;
            }
            LogUtility.warn(TAG, "network failed, offline copy used: " + request.getUrl() + ", " + e);
            NetworkResponse response1 = offline.toResponse();
            return new NetworkResult<>(response1, request.parseNetworkResponse(response1));
        }
        // A null response is not covered by the offline fallback; it becomes an IOException
        // wrapped in BaseDALException.
        if (response == null) {
            throw new BaseDALException(new IOException("no response for " + request.getUrl()));
        }
        // Only status 200 is stored. store runs before parsing, so the copy is kept even when the
        // parser then rejects the body, and store swallows its own failures, so caching never
        // fails the request.
        if (cacheable && response.statusCode == 200) {
            store(request, key, response);
        }
        T data = request.parseNetworkResponse(response);
        return new NetworkResult<>(response, data);
    }

    private boolean isCacheable(Request request) {
        // All four conditions must hold, so for example a POST, or a GET with FORCE_NETWORK,
        // always goes straight to the engine.
        return cacheSource != null && request.getMethod() == Request.METHOD_GET
                && request.getCacheStragegy() == CacheStrategy.STANDERED && !TextUtils.isEmpty(request.getUrl());
    }

    private static String cacheKey(Request request) {
        // The Accept header is looked up by the exact name Accept. Example: URL /list?page=2 with
        // Accept application/json gives the key /list?page=2#application/json, and without Accept
        // it gives /list?page=2#.
        String accept = request.getRequestHeader().get("Accept");
        return request.getUrl() + "#" + (accept == null ? "" : accept);
    }

    private CachedResponse read(int type, String key) {
        // A source that has no cache of this type counts as a miss.
        NetworkCache cache = cacheSource.getCache(type);
        if (cache == null) {
            return null;
        }
        try {
            Object value;
            // Locking on the cache object serializes this read with store's writes to the same
            // cache instance.
            synchronized (cache) {
                value = cache.get(key);
            }
            // A value that is not a CachedResponse counts as a miss, and so does any exception
            // from the cache, such as a stored object that cannot be read.
            return value instanceof CachedResponse ? (CachedResponse) value : null;
        } catch (Throwable t) {
            LogUtility.warn(TAG, "cache read failed: " + t);
            return null;
        }
    }

    private void store(Request request, String key, NetworkResponse response) {
        try {
            // One snapshot of status, headers and body serves both caches.
            CachedResponse cached = new CachedResponse(response.statusCode, response.headers, response.getData());
            long maxAge = maxAgeMillis(response.headers);
            NetworkCache network = cacheSource.getCache(CacheSource.TYPE_NETWORK);
            // The network cache gets a copy only when max-age is positive. The lifetime goes in as
            // milliseconds, clamped to Integer.MAX_VALUE, so lifetimes longer than about 24.8 days
            // are cut to that.
            if (network != null && maxAge > 0) {
                synchronized (network) {
                    network.putWithIndex((Object) key, (Object) cached, (int) Math.min(Integer.MAX_VALUE, maxAge));
                }
            }
            NetworkCache offline = cacheSource.getCache(CacheSource.TYPE_OFFLINE);
            // The offline cache keeps the copy unless Cache-Control says no-store, so answers with
            // no-cache, private or no max-age at all are still kept for offline use.
            if (offline != null && !noStore(response.headers)) {
                synchronized (offline) {
                    offline.put(key, cached);
                }
            }
        } catch (Throwable t) {
            // Write failures are only logged; the fresh response is still parsed and returned.
            LogUtility.warn(TAG, "cache write failed: " + request.getUrl() + ", " + t);
        }
    }

    /**
     * A case-insensitive linear scan that returns the first matching value; a null map gives null
     * and null keys are skipped.
     */
    private static String header(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    private static boolean noStore(Map<String, String> headers) {
        String cc = header(headers, "Cache-Control");
        // A substring match on the lowercased value, so no-store anywhere in the header counts.
        return cc != null && cc.toLowerCase(Locale.US).contains("no-store");
    }

    /** max-age of Cache-Control in milliseconds; 0 when absent or caching is forbidden */
    private static long maxAgeMillis(Map<String, String> headers) {
        String cc = header(headers, "Cache-Control");
        if (cc == null) {
            return 0;
        }
        String lower = cc.toLowerCase(Locale.US);
        // Any of these directives rules out network caching even next to a max-age; for example
        // "private, max-age=60" gives 0.
        if (lower.contains("no-store") || lower.contains("no-cache") || lower.contains("private")) {
            return 0;
        }
        // Directives are split on commas and trimmed, and the first max-age= wins; s-maxage does
        // not match the prefix and is ignored.
        for (String part : lower.split(",")) {
            String p = part.trim();
            if (p.startsWith("max-age=")) {
                try {
                    // Converts seconds to milliseconds: max-age=30 gives 30000. A non-number gives
                    // 0, and a negative number gives a negative value, which store treats as not
                    // cacheable.
                    return Long.parseLong(p.substring(8).trim()) * 1000L;
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /** a response as kept in the caches */
    static class CachedResponse implements Serializable {
        /**
         * Changing this value makes copies already stored fail to deserialize, and read then
         * treats them as misses.
         */
        private static final long serialVersionUID = 1L;
        final int code;
        final HashMap<String, String> headers;
        final byte[] body;

        CachedResponse(int code, Map<String, String> headers, byte[] body) {
            this.code = code;
            // Headers are copied into a HashMap so the object stays serializable; null headers
            // become an empty map.
            this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
            this.body = body;
        }

        NetworkResponse toResponse() {
            // Headers are rebuilt as a case-insensitive TreeMap, so header lookups on a cached
            // response ignore case, and each call gets its own map.
            Map<String, String> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            copy.putAll(headers);
            return new NetworkResponse(code, copy, body);
        }
    }
}
