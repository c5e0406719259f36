/*
 * Wraps one HttpEngine with up to three caches and serves as the CacheSource for its own requests.
 * The constructor takes the caches from the supplier once and builds the engine. createRequest
 * turns an IRequest into a SerializedRequest, and request or compoundRequest hand it to a new
 * ParsingRequestExecutor, which uses this object's getCache. execute skips caching and parsing.
 * The setters change the shared engine, so they affect every later request.
 */
package netcore;

import android.content.Context;

import com.nearme.network.cache.CacheSource;
import com.nearme.network.cache.CacheStrategy;
import com.nearme.network.cache.NetworkCache;
import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.BaseRequest;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.internal.Request;
import com.nearme.network.request.GetRequest;
import com.nearme.network.request.IRequest;
import com.nearme.network.request.PostRequest;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;

import app.cache2.CacheConfig;
import app.network.HttpEngine;
import app.network.HttpEngineFactory;
import app.network2.NetworkResult;
import app.network2.RequestListener;
import net.rentarex.SerializedRequest;

/**
 * The network engine behind INetRequestEngine: turns requests into http calls through the
 * {@link HttpEngine} and parses results, with the caches the environment supplies.
 */
public class RemoteConfigCallback implements CacheSource {

    /**
     * Supplies the engine's caches.
     */
    public interface CacheSupplier {
        /**
         * Each supplier method is called only once, in the constructor; returning null switches
         * that cache off for good.
         */
        NetworkCache networkCache();

        NetworkCache certificateCache();

        NetworkCache offlineCache();
    }

    private final Context context;
    private final HttpEngine httpEngine;
    private final NetworkCache networkCache;
    private final NetworkCache offlineCache;
    private final NetworkCache certificateCache;

    public RemoteConfigCallback(Context context, CacheSupplier cacheSupplier) {
        this.context = context;
        // A null supplier leaves all three caches null, so getCache returns null and
        // ParsingRequestExecutor runs every request uncached.
        this.networkCache = cacheSupplier == null ? null : cacheSupplier.networkCache();
        this.offlineCache = cacheSupplier == null ? null : cacheSupplier.offlineCache();
        this.certificateCache = cacheSupplier == null ? null : cacheSupplier.certificateCache();
        // Each instance creates its own engine with a default CacheConfig, so a listener or
        // verifier set later applies only to this engine.
        this.httpEngine = HttpEngineFactory.getInstance().createEngine(new CacheConfig());
    }

    public Context getContext() {
        return context;
    }

    public HttpEngine getHttpEngine() {
        return httpEngine;
    }

    @Override
    public NetworkCache getCache(int type) {
        // An unknown type gives null, which ParsingRequestExecutor treats as having no cache.
        switch (type) {
            case TYPE_NETWORK:
                return networkCache;
            case TYPE_OFFLINE:
                return offlineCache;
            case TYPE_CERTIFICATE:
                return certificateCache;
            default:
                return null;
        }
    }

    public List<String> dnsLookup(String host) throws UnknownHostException {
        return httpEngine.dnsLookup(host);
    }

    /** the listener is told when each request starts and ends */
    public void setInterceptor(RequestListener listener) {
        httpEngine.setEventListener(listener);
    }

    public void setHostnameVerifier(HostnameVerifier verifier) {
        httpEngine.setHostnameVerifier(verifier);
    }

    /** runs the request as it is and returns the unparsed response */
    public NetworkResponse execute(Request request) throws BaseDALException {
        return httpEngine.execute(request);
    }

    /**
     * Builds the serialized request for req: a {@link GetRequest} is sent as GET with its fields as
     * query parameters, a {@link PostRequest} as POST with its body; the result is parsed into
     * req's result class.
     */
    @SuppressWarnings("unchecked")
    public <T> SerializedRequest<T> createRequest(String tag, IRequest req, HashMap<String, String> headers) {
        SerializedRequest<T> request;
        // A POST is forced to FORCE_NETWORK, so ParsingRequestExecutor never caches it.
        if (req instanceof PostRequest) {
            request = new SerializedRequest<>(Request.METHOD_POST, req.getUrl());
            request.setRequestBody(((PostRequest) req).getRequestBody());
            request.setCacheStragegy(CacheStrategy.FORCE_NETWORK);
        } else if (req instanceof GetRequest) {
            GetRequest get = (GetRequest) req;
            // generateRequestBody supplies the whole GET URL, and the request keeps its own
            // cacheStrategy, so only a GET with STANDERED gets cached.
            request = new SerializedRequest<>(Request.METHOD_GET, get.generateRequestBody());
            request.setCacheStragegy(get.cacheStrategy());
        } else {
            // Any other IRequest becomes a plain GET of its URL, with no cache strategy set here.
            request = new SerializedRequest<>(Request.METHOD_GET, req.getUrl());
        }
        // This cast is unchecked: if the caller's T does not match getResultDtoClass, the mismatch
        // shows as a ClassCastException where the caller uses the result.
        request.setClazz((Class<T>) req.getResultDtoClass());
        // Headers are added in the map's iteration order, and a null map adds none.
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                request.addHeader(e.getKey(), e.getValue());
            }
        }
        // A null tag leaves the request's tag unset.
        if (tag != null) {
            request.setTag(tag);
        }
        return request;
    }

    public <T> T request(String tag, IRequest req, HashMap<String, String> headers) throws BaseDALException {
        SerializedRequest<T> request = createRequest(tag, req, headers);
        return request(request);
    }

    public <T> T request(BaseRequest<T> request) throws BaseDALException {
        // A fresh executor for each call is cheap, since it holds only the engine and this cache
        // source.
        return new ParsingRequestExecutor<T>(httpEngine, this).execute(request);
    }

    public <T> NetworkResult<T> compoundRequest(String tag, IRequest req, HashMap<String, String> headers) throws BaseDALException {
        SerializedRequest<T> request = createRequest(tag, req, headers);
        return compoundRequest(request);
    }

    public <T> NetworkResult<T> compoundRequest(BaseRequest<T> request) throws BaseDALException {
        // Takes the same path as request but keeps the response alongside the parsed data.
        return new ParsingRequestExecutor<T>(httpEngine, this).executeForResult(request);
    }
}
