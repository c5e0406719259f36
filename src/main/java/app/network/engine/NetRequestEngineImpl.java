/*
 * Implements INetRequestEngine as a router service. The constructor builds an AppEnv with cache,
 * logging, serialization, statistics and network-state hooks, then takes the RemoteConfigCallback
 * engine it yields. Synchronous calls forward straight to that engine and may throw
 * BaseDALException. Asynchronous compound requests run in a CompoundRequestTransaction. Plain
 * asynchronous requests go through executeRequest, which stamps the app version and a retry
 * handler onto the request and runs a high-priority RequestTransaction. In both cases the listener
 * is attached with setWeakListener before execute.
 */
package app.network.engine;

import app.event.EventListener;
import app.network2.ErrorHandler;
import app.network2.NetworkResult;
import app.network2.RequestListener;
import app.router.CdoRouter;
import app.serialization.ProtostuffSerializer;
import app.services.ServiceLocator;
import com.heytap.cdo.component.annotation.RouterService;
import com.nearme.common.util.AppUtil;
import com.nearme.network.INetRequestEngine;
import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.BaseRequest;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.internal.Request;
import com.nearme.network.request.IRequest;
import com.nearme.network.util.NetAppUtil;
import com.nearme.transaction.BaseTransaction;

import net.rentarex.SerializedRequest;

import network.LegacyResultCallback;
import network.Tagged;

import env.AppEnv;
import netcore.RemoteConfigCallback;
import netcore.RetryHandler;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;

@RouterService(interfaces = INetRequestEngine.class)
public class NetRequestEngineImpl implements INetRequestEngine {

    /**
     * Set once in the constructor from AppEnv.getEngine. Every request, DNS lookup, interceptor
     * and hostname-verifier call below goes through it.
     */
    private RemoteConfigCallback engine;
    /**
     * Names of the memory-file caches opened by the three cache adapters. These are non-final
     * statics read when each adapter is constructed, so a change only affects adapters built
     * afterwards.
     */
    public static String NET_CAHCE_DIR = "network";
    public static String NET_OFFLINE_CACHE = "offline";
    public static String CERTIFICATE_CACHE = "certificate";

    public NetRequestEngineImpl() {
        AppEnv appEnv = null;
        try {
            // The builder wires CacheFactory, the logger, the stat collector, the serializer and a
            // NetworkStateMonitor into the environment the engine is taken from. A throwable here
            // is only printed.
            appEnv = new AppEnv
                    .Builder(AppUtil.getAppContext())
                    .setCacheSupplier(creatCache())
                    .setLogger(creatLog())
                    .setEnabled(true)
                    .setSerializer(createerSerializeTool())
                    .setStatCollector(createStat())
                    .setNetworkHandler(new NetworkStateMonitor())
                    .build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        engine = appEnv.getEngine();
    }

	private RemoteConfigCallback.CacheSupplier creatCache() {
        return new CacheFactory(this);
    }

    private AppEnv.Serializer createerSerializeTool() {
	    // Both directions delegate to the serializer returned by ServiceLocator.getService, which
	    // is called anew for each serialize and deserialize.
	    return new AppEnv.Serializer() {
            @Override
            public <T> byte[] serialize(T t) {
                return ServiceLocator.getService().serialize(t);
            }
            @Override
            public <T>  T deserialize(byte[] bytes, Class<T> clazz, T object) {
                return ServiceLocator.getService().deserialize(bytes, clazz, object);
            }
        };
    }

    private AppEnv.StatCollector createStat() {
	    return new AppEnv.StatCollector() {
	        // Looked up once when the collector is created. If the router has no EventListener,
	        // events are dropped, but onEvent still returns true.
	        private EventListener listener = CdoRouter.getService(EventListener.class);
            @Override
            public boolean onEvent(String category, String eventID, long value, Map<String, String> map) {
                if (listener != null) {
                    listener.onEvent(category, eventID, value, map);
                }
                return true;
            }
        };
    }

    private AppEnv.Logger creatLog() {
        return new AppEnv.Logger() {
            // Looked up once when the logger is created. Each log method does nothing when no
            // LogService is registered.
            private com.nearme.log.LogService logger = CdoRouter.getService(com.nearme.log.LogService.class);

            @Override
            public void d(String s, String s1) {
                if (logger != null) {
                    logger.d(s, s1);
                }
            }

            @Override
            public void i(String s, String s1) {
                if (logger != null) {
                    logger.i(s, s1);
                }
            }

            @Override
            public void w(String s, String s1) {
                if (logger != null) {
                    logger.w(s, s1);
                }
            }

            @Override
            public void w(String s, String s1, boolean b) {
                if (logger != null) {
                    logger.w(s, s1, b);
                }
            }
        };
    }

    @Override
    public boolean isInitialed() {
        // Reports true unconditionally, since nothing in this class tracks initialisation.
        return true;
    }

    @Override
    public List<String> dnsLookup(String host) throws UnknownHostException {
        return engine.dnsLookup(host);
    }

    @Override
    public void setAppId(String appId) {
        // This setter and the ones below write static settings through NetAppUtil rather than
        // state on this instance, so they affect every user of NetAppUtil.
        NetAppUtil.setAppIdentifier(appId);
    }

    @Override
    public void setServerEnvType(int type) {
        NetAppUtil.setTimeoutConfig(type);
    }

    @Override
    public void setAppVersion(String version) {
        NetAppUtil.setAppChannel(version);
    }

    @Override
    public void setNeedHttpDns(boolean need) {
        // The HTTP-DNS flag is passed to NetAppUtil.setQuicEnabled.
        NetAppUtil.setQuicEnabled(need);
    }

    @Override
    public void setNeedPublicDns(boolean need) {
        NetAppUtil.setUsePublicDns(need);
    }

    @Override
    public void setDefaultMimeType(String type) {
        NetAppUtil.setContentType(type);
    }

    @Override
    public void setDeserializeWithJson(boolean deserializeWithJson) {
        // Sets a static flag on ProtostuffSerializer, so it applies to all deserialization through
        // that class, not just requests from this engine.
        ProtostuffSerializer.jsonFallback = deserializeWithJson;
    }

    @Override
    public void setInterceptor(RequestListener listener) {
        engine.setInterceptor(listener);
    }


    @Override
    public void setHostnameVerifier(HostnameVerifier verifier) {
        engine.setHostnameVerifier(verifier);
    }
    @Override
    public NetworkResponse execute(Request request) throws BaseDALException {
        return engine.execute(request);
    }

    @Override
    public <T> NetworkResult<T> compoundRequest(Tagged object, IRequest requestBody, HashMap<String, String> headers) throws BaseDALException {
        // A null Tagged becomes a null tag; otherwise its getTag value labels the request.
        return engine.compoundRequest(object!=null?object.getTag():null, requestBody, headers);
    }

    @Override
    public <T> NetworkResult<T> compoundRequest(BaseRequest<T> request) throws BaseDALException {
        return engine.compoundRequest(request);
    }

    @Override
    public <T> void compoundRequest(String tag, IRequest req,
                                    ErrorHandler retryHandler,  HashMap<String, String> header, final LegacyResultCallback<NetworkResult<T>> listener) {
        // The engine builds a SerializedRequest from tag, body and headers. The retry handler is
        // attached exactly as given, even when null.
        SerializedRequest request = engine.createRequest(tag, req, header);
        request.setRetryHandler(retryHandler);
        // Hands the built request and listener on to the asynchronous two-argument overload.
        compoundRequest(request,listener);
    }

    @Override
    public <T> void compoundRequest(IRequest qestBody, LegacyResultCallback<NetworkResult<T>> listener) {
        // Shortcut with no tag, retry handler or headers.
        compoundRequest(null, qestBody, null, null, listener);
    }

    @Override
    public <T> void compoundRequest(BaseRequest<T> request, final LegacyResultCallback<NetworkResult<T>> listener) {
        CompoundRequestTransaction<T> transaction = new CompoundRequestTransaction<T>(request, engine);
        transaction.setWeakListener(listener);
        transaction.execute();
    }

    @Override
    public <T> T request(Tagged object, IRequest requestBody, HashMap<String, String> headers) throws BaseDALException {
        return engine.request(object!=null?object.getTag():null, requestBody, headers);
    }

    @Override
    public <T> void request(Tagged object, IRequest requestBody,  ErrorHandler retryHandler, HashMap<String, String> headers, LegacyResultCallback<T> listener) {
        // The retry handler is set here and set again in executeRequest. A fresh RetryHandler
        // replaces a null argument, so the request always ends with a handler.
        SerializedRequest request = engine.createRequest(object!=null?object.getTag():null, requestBody, headers);
        request.setRetryHandler(retryHandler);

        executeRequest(request, retryHandler != null ? retryHandler : new RetryHandler(), listener);
    }

    @Override
    public <T> void request(Tagged object, IRequest requestBody, HashMap<String, String> headers, LegacyResultCallback<T> listener) {
        // Passes a null retry handler, which leads executeRequest to use a new default
        // RetryHandler.
        request(object, requestBody, null,headers, listener);
    }

    @Override
    public <T> T request(BaseRequest<T> request) throws BaseDALException {
        return engine.request(request);
    }

    @Override
    public <Result> void request(BaseRequest<Result> request, LegacyResultCallback<Result> listener) {
        // Always runs with a new default RetryHandler, which executeRequest sets on the request.
        executeRequest(request, new RetryHandler(), listener);
    }

    private <Result> void executeRequest(BaseRequest<Result> request, ErrorHandler retryHandler, LegacyResultCallback<Result> listener) {
        // Stamps the app version code and name, read from the engine's context, before the request
        // is queued.
        request.setVersion(AppUtil.getAppVersionCode(engine.getContext()), AppUtil.getAppVersionName(engine.getContext()));
		request.setRetryHandler(retryHandler);
        // The engine supplies the HttpEngine used for parsing and also serves as the CacheSource.
        // The transaction runs at HIGH priority.
        RequestTransaction<Result> transaction = new RequestTransaction<Result>(request, engine.getHttpEngine(), engine,
                BaseTransaction.Priority.HIGH);
        transaction.setWeakListener(listener);
        // The transaction is tagged with the request's own tag.
        transaction.setTag(request.getTag());
        transaction.execute();
    }
}
