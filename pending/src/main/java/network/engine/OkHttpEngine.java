/*
 * Runs HTTP requests described by Request through one shared client and turns each result into a
 * NetworkResponse, or into a thrown BaseDALException. execute first calls initClient, which builds
 * the client once under double-checked locking from app-wide timeouts, DNS flags, a TLS socket
 * factory with a certificate verify callback, the hostname verifier and the interceptors
 * registered so far, so setters called later do not reach an already built client. Each loop
 * attempt converts the Request with buildRequest, follows 301/302 responses itself up to
 * maxRetries times, and on failure either lets the request's retry handler start another attempt
 * or reports to the listener and monitor and throws. Per-attempt MonitorItems collect in one list,
 * and routeRecorder supplies the target IP and network type that are attached to exceptions.
 */
package network.engine;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.dns2.HybridDns;
import app.dns2.StrategyDns;
import app.network.HttpEngine;
import app.network.monitor.DeepSleepMonitor;
import app.network.monitor.MonitorItem;
import app.network.monitor.NetMonitor;
import app.network.monitor.NetMonitorListener;
import app.network.monitor.NetStateTracker;
import app.network2.GzipRequestBody;
import app.network2.RequestCallback;
import app.network2.RequestListener;
import app.network2.ResponseInterceptor;

import com.nearme.network.cache.CacheProvider;
import com.nearme.network.cache.CacheStore;
import com.nearme.network.dual.NetworkType;
import com.nearme.network.exception.BaseDALException;
import com.nearme.network.exception.CertificateValidityException;
import com.nearme.network.exception.ProxyCertificateException;
import com.nearme.network.exception.RedirectException;
import com.nearme.network.exception.RootCertificateNotExistException;
import com.nearme.network.exception.SelfSignedCertificateException;
import com.nearme.network.internal.NetRequestBody;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.internal.OkHttpConverter;
import com.nearme.network.internal.Request;
import com.nearme.network.monitor.NetError;
import com.nearme.network.util.ConscryptUtil;
import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;
import com.nearme.network.util.ReflectHelp;
import com.nearme.network.util.UrlUtil;
import com.nearme.network.util.UuidUtil;
import com.nearme.okhttp3.Protocol;
import com.nearme.okhttp3.d_2;
import com.nearme.okhttp3.j_2;
import com.nearme.okhttp3.o_2;
import com.nearme.okhttp3.r_2;
import com.nearme.okhttp3.s_2;
import com.nearme.okhttp3.u_2;
import com.nearme.okhttp3.w_2;
import com.nearme.okhttp3.y_2;

import idc.IdcResolver;
import netutil.NetUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.conscrypt.ClientSessionContext;
import org.conscrypt.Conscrypt;
import org.conscrypt.FileClientSessionCache;
import org.conscrypt.OpenSSLContextImpl;
import org.conscrypt.SSLClientSessionCache;

/**
 * {@link HttpEngine} backed by a lazily created OkHttp client.
 */
public class OkHttpEngine implements HttpEngine {

    /**
     * The max follow-up (redirect) count.
     */
    public final int maxRetries = 5;
	/**
	 * Null until the first execute or dnsLookup; volatile because initClient reads it outside the
	 * lock before taking it.
	 */
	private volatile u_2 client;

	/**
	 * Read only while the client is built, so it must be set before the first request to take
	 * effect; it stays null if never set.
	 */
	private HostnameVerifier hostnameVerifier;

	/**
	 * The Interceptor.
     */
    final List<s_2> interceptors = new ArrayList<>();

    /**
     * The EventListener.
     */
    private RequestListener listener;
    
    /**
     * Created inside initClient just before the client and shared by every call: dnsLookup uses it
     * to format addresses, and execute calls removeConnInfo per connection to get the target IP
     * and network type.
     */
    private NetMonitorListener routeRecorder;
    /**
     * Optional; when present, initClient asks it for cache 2 and hands that cache to the
     * certificate verify callback.
     */
    protected CacheProvider cacheProvider;

    /**
     * Instantiates a new Ok http engine.
     *
     * @param cacheProvider the cacheProvider
     */
    public OkHttpEngine(CacheProvider cacheProvider) {
    	this.cacheProvider = cacheProvider;
    }

    /**
     * 根据策略判断是否抛出异常，如果抛出异常则若重试异常
     */
    private void retryOrThrow(Request request, BaseDALException e) throws BaseDALException {
        // Throws e when the request has no retry handler or disallows retry on connection failure;
        // otherwise the handler decides, and if it returns normally execute loops for another
        // attempt.
        if (request.getRetryHandler() == null || !request.isRetryOnConnectionFailure()) {
            throw e;
        } else {
            request.getRetryHandler().retry(request, e);
        }
    }

    public boolean isSupportedMethod(int method) {
        // Codes 0, 1, 2 and 4 are exactly the ones buildRequest maps to a method; for code 3,
        // execute throws a BaseDALException wrapping IllegalArgumentException before any network
        // work.
        return method == 0 || method == 1 || method == 2 || method == 4;
    }

    /**
     * Build request w_2 . a_2.
     *
     * @param request the request
     * @return the w_2 . a_2
     * @throws IOException I/O异常，抛给业务作处理
     */
    private w_2.a_2 buildRequest(Request request) throws IOException {
        // Starts from the request's current URL, so after a redirect has called setUrl the next
        // attempt targets the new location.
        w_2.a_2 uRequest = new w_2.a_2().v(request.getUrl());
        Request.Address address = request.getAddress();
        
        // The URL host is used both to spot IP-literal hosts and to check that a pinned address
        // belongs to this URL.
        String host = r_2.k(request.getUrl()).l();
        boolean hostIsip = NetUtils.isIpAddress(host);
        boolean hostHeader = (request.getRequestHeader().get("host") != null);
        // SetIpAsHost add warn
        if (hostIsip) {
        	if (hostHeader) {
        		LogUtility.debug("network", "warning : direct set ip as host is deprecated, use com.nearme.network.internal.Request.setAddress instead!");
        		if (NetUtils.isIpAddress(request.getRequestHeader().get("host"))) {
        			LogUtility.warn("network", "warning : direct call to ip host with ip host header will encounter error!");
        		}
        	} else {
        		if (request.getUrl().contains("https:")) {
        			LogUtility.warn("network", "warning : direct call to ip host with https protocol will encounter error!");
        		}
        	}
        }
        
        if (address != null && address.isValid() && (!hostIsip) && (TextUtils.equals(host,address.getHost()))) {
            uRequest.d(address.getHost());
            uRequest.i(address.getIp());
        } else if (request.getRequestHeader() != null && hostHeader && hostIsip) { //host is ip and a host header is set
            uRequest.d(request.getRequestHeader().get("host"));
        }

        uRequest.t(request.getTag());
        if (request.getNetwork() != null) {
            uRequest.k(request.getNetwork());
        }

        // Set headers.
        for (Map.Entry<String, String> e : request.getRequestHeader().entrySet()) {
            // Headers with an empty key or an empty value are dropped, while extras below drop
            // only empty keys and pass empty values through.
            if (!TextUtils.isEmpty(e.getKey()) && !TextUtils.isEmpty(e.getValue())) {
                uRequest.a(e.getKey(), e.getValue());
            }
        }

        Map<String, String> tag = request.getExtras();
        if (tag != null && tag.size() > 0) {
            for (Map.Entry<String, String> e : tag.entrySet()) {
                if (TextUtils.isEmpty(e.getKey())) {
                    continue;
                }
                // Extras go through o, separately from the header entries added with a.
                uRequest.o(e.getKey(), e.getValue());
            }
        }

        NetRequestBody body = request.getRequestBody();
        // The Content-Encoding header and the GzipRequestBody wrapper are applied together, so the
        // declared encoding always matches the body used below.
        if (body != null && request.isNeedGzip()) {
            uRequest.a("Content-Encoding", "gzip");
            body = new GzipRequestBody(body);
        }
        // Set method.
        if (request.getMethod() == 0) {
            uRequest.e();
        } else if (request.getMethod() == 4) {
            uRequest.f();
        } else if (request.getMethod() == 1) {
            // Codes 1 and 2 send the body, possibly gzip-wrapped above; codes 0 and 4 ignore any
            // body the request carries.
            uRequest.l(OkHttpConverter.toRequestBody(body));
        } else if (request.getMethod() == 2) {
            uRequest.n(OkHttpConverter.toRequestBody(body));
        }

        int requestConnectTimeout = request.getConnectTimeout();
        // A positive per-request connect timeout wins; otherwise resolveConnectTimeout decides,
        // and it yields 0 when the request has no extTimeout extra. Read and write timeouts pass
        // through unchanged.
        if (requestConnectTimeout > 0) {
            uRequest.c(requestConnectTimeout);
        } else {
        	uRequest.c(resolveConnectTimeout(request));
        }
        uRequest.p(request.getReadTimeout());
        uRequest.w(request.getWriteTimeout());
        uRequest.r(request.isRetryOnConnectionFailure());
        // Protocols are mapped by their toString name through Protocol.get; a null or empty list
        // leaves the builder untouched.
        if (request.getProtocols() != null && !request.getProtocols().isEmpty()) {
            List<Protocol> uProtocols = new ArrayList<Protocol>();
            for (Request.Protocol protocol : request.getProtocols()) {
                uProtocols.add(Protocol.get(protocol.toString()));
            }
            uRequest.m(uProtocols);
        }
        return uRequest;
    }

    /**
     * Runs for every response received, redirects included, before execute inspects the status
     * code.
     */
    private void onResponse(y_2 response) {
    	NetMonitor.refreshClientIp(response);
    	IdcResolver.getInstance().onResponse(response);
    	recordResponse(response);
    }

    private void recordResponse(y_2 response) {
    	IdcResolver.getInstance().recordResponse(response);
    }

    /**
     * The request is used only for log lines and may be null, as dnsLookup passes; the second null
     * check inside the lock stops two racing threads from building two clients.
     */
    private void initClient(Request request) {
    	if (client == null) {
    		synchronized (this) {
    			if (client == null) {
    				// Called before the NetAppUtil getters below are read.
    				NetAppUtil.loadDnsStrategy();
    				long connectTimeout = NetAppUtil.getConnectTimeout();
    				long writeTimeout = NetAppUtil.getWriteTimeout();
    				long readTimeout = NetAppUtil.getReadTimeout();
    				// These two values are fixed here rather than read from NetAppUtil; they are
    				// logged under these labels and followRedirects is passed to f.
    				boolean rof = true;
    				boolean followRedirects = false;
    				boolean usePublicDns = NetAppUtil.isRetryEnabled();
    				boolean conscryptAvailable = ConscryptUtil.isConscryptAvailable();
    				boolean usecrp = NetAppUtil.isSecureEnabled();
    				boolean dist13 = NetAppUtil.getCdnFlag();
    				boolean httpsCheck = NetAppUtil.isCompressionEnabled();
    				boolean dnsStrategyOpen = NetAppUtil.isKeepAliveEnabled();
    				
    				LogUtility.warn("network", "Init OkHttpClient : cto:" + connectTimeout +
    	                      "#wto:" + writeTimeout +
    	                      "#rto:" + readTimeout + "#rof:" + rof + "#followRedirects:" + followRedirects
    	                              + "#usePublicDns:" + usePublicDns
    	                      + "#crptavl:" + conscryptAvailable + "#usecrp:" + usecrp
    	                      + "#distls13:" + dist13
    	                      + "#httpsCheck:" + httpsCheck + "#dnsStrategyOpen:" + dnsStrategyOpen);
    				long start = SystemClock.elapsedRealtime();
    	            LogUtility.warn("network", "Init OkHttpClient: " + (request == null ? "" : request.getUrl()));
    	            //开启网络监控模块后开启
    	            DeepSleepMonitor.getInstance().startMonitor();
    	            u_2.b_2 iClientBuilder = new u_2.b_2();
    	            iClientBuilder.c(connectTimeout, TimeUnit.MILLISECONDS);
                    iClientBuilder.l(writeTimeout, TimeUnit.MILLISECONDS);
                    iClientBuilder.h(readTimeout, TimeUnit.MILLISECONDS);
                    iClientBuilder.i(true);
    	            iClientBuilder.f(followRedirects);
    	            
    	            // usePublicDns alone gives HybridDns, dnsStrategyOpen alone gives
    	            // StrategyDns(null), and with both set e is called a second time with a
    	            // StrategyDns wrapping a new HybridDns; with neither flag e is never called.
    	            if (usePublicDns) {
    	            	iClientBuilder.e(new HybridDns());
                    }
                    if (dnsStrategyOpen) {
                        if (usePublicDns) {
                            iClientBuilder.e(new StrategyDns(new HybridDns()));
                        } else {
                        	iClientBuilder.e(new StrategyDns(null));
                        }
                    }

                    // The same NetMonitorListener instance is wrapped by o_2.l for the builder and
                    // kept in routeRecorder, so execute and dnsLookup query the data it records.
                    routeRecorder = new NetMonitorListener();
                    iClientBuilder.j(o_2.l(routeRecorder));

                    // Any Throwable from trust manager, verify callback or socket factory setup is
                    // printed and swallowed; the client is then built without the custom socket
                    // factory and without the dist13 setting.
                    try {
    	               X509TrustManager trustManager = getDefaultTrustManager();

                       CacheStore cache = null;
                       CacheProvider cacheProvider = this.cacheProvider;
                       if (cacheProvider != null) {
                           // Cache 2 is the one given to the verify callback; it stays null
                           // without a provider.
                           cache = cacheProvider.getCache(2);
                       }

    	               VerifyCallback verifyCallback;
    	               try {
    	                   // getDeclaredMethod looks only at methods declared by the trust
    	                   // manager's own class, so an inherited
    	                   // findTrustAnchorByIssuerAndSignature still leads to
    	                   // NoSuchMethodException and the plain VerifyCallback.
    	                   trustManager.getClass().getDeclaredMethod("findTrustAnchorByIssuerAndSignature", X509Certificate.class);
    	                   verifyCallback = new BottomAction(trustManager, cache);
    	               } catch (NoSuchMethodException e) {
    	                   if(NetAppUtil.isPipelineEnabled()) Log.i("network", "init OkHttpClient, no method: findTrustAnchorByIssuerAndSignature");
    	                   verifyCallback = new VerifyCallback(trustManager, cache);
    	               }

    	               // The Conscrypt factory needs both the usecrp flag and Conscrypt being
    	               // available; in both branches the same verifyCallback is the factory's
    	               // trust manager and is also passed to k.
    	               if (usecrp && conscryptAvailable) {
	                       LogUtility.warn("network", "init OkHttpClient, use cunstom conscrypt");
    	                   SSLSocketFactory socketFactory = createConscryptSocketFactory(verifyCallback);
    	                   iClientBuilder.k(socketFactory, verifyCallback);
    	               } else {
    	                   SSLSocketFactory socketFactory = createTlsSocketFactory(verifyCallback);
    	                   iClientBuilder.k(socketFactory, verifyCallback);
    	               }
    	               if (dist13) iClientBuilder.d(NetUtils.immutableList(new j_2[]{j_2.h, j_2.k}));
    	           } catch (Throwable e2) {
    	        	   e2.printStackTrace();
    	           }

                    // Interceptors are copied in registration order at build time; handlers added
                    // through setCookieHandler after this point never reach the built client.
                    iClientBuilder.g(hostnameVerifier);
                    if (interceptors.size() > 0) {
                        for (final s_2 interceptor : interceptors) {
                            iClientBuilder.a(interceptor);
                        }
                    }
                    // Assigned only after full configuration, so through the volatile field other
                    // threads never see a half-built client.
                    this.client = iClientBuilder.b();
                    long end = SystemClock.elapsedRealtime();
    	            LogUtility.warn("network", "Init OkHttpClient end, cost: " + (end-start) + " " + (request == null ? "" : request.getUrl()));
    			}
    		}
    	}
    }

    /**
     * Adds one MonitorItem per finished attempt with resultCode 1 or -1 and the mapped error;
     * nothing is added when r is null, as when buildRequest failed, or when NetMonitor has no item
     * for it.
     */
    private void updateMonitorData(w_2 r, long clientSeq, boolean isSucc, Exception e, ArrayList<MonitorItem> items) {
        if (r != null && items != null) {
            MonitorItem item = NetMonitor.getMonitorItem(r);
            if (item != null) {
                item.resultCode = isSucc ? 1 : -1;
                item.error = NetError.getErrorFromException(e, false);
                items.add(item);
            } else {
                LogUtility.warnConditional("NetMonitor", "updateNetMonitorData fail, item is null, " + clientSeq, false);
            }
        }
    }

    /**
     * Reports only when monitoring was chosen on the first attempt; the same items list carries
     * every attempt of the call.
     */
    private void recordMonitor(boolean monitored, String url, long clientSeq, long start, boolean isSucc, long cost, Throwable e, ArrayList<MonitorItem> items, String networkType, String networkDetail, int networkFlag) {
        if (monitored) {
            NetMonitor.report(url, clientSeq, start, isSucc, cost, e, items, networkType, networkDetail, networkFlag);
        }
    }

    @Override
	public void setEventListener(RequestListener eventListener) {
		this.listener = eventListener;
	}

	@Override
	public void setCookieHandler(s_2 cookieHandler) {
	    // Stored in the interceptor list, so it only takes effect if added before the first
	    // execute or dnsLookup builds the client.
	    this.interceptors.add(cookieHandler);
	}

	@Override
	public List<String> dnsLookup(String host) throws UnknownHostException {
		// Builds the client if needed, resolves the host through the client's l().a, and lets
		// routeRecorder turn the InetAddress list into address strings; it returns null only while
		// routeRecorder is unset.
		initClient(null);
		List<InetAddress> addresses = client.l().a(host);
		if (routeRecorder != null) {
			return routeRecorder.toHostAddresses(addresses);
		}
		return null;
	}

	@Override
	public NetworkResponse execute(Request request) throws BaseDALException {
		// redirectCount goes into response extras and resets after a retry, followUpCount caps
		// redirects for the whole call, and retryCount is written into each attempt's
		// REQUEST_RETRY_COUNT.
		int redirectCount = 0;
		int retryCount = 0;
		int followUpCount = 0;
        Throwable lastException = null;
        // Non-empty once a redirect has been followed; failures then wrap as RedirectException
        // naming that URL instead of a plain BaseDALException.
        String lastRedirectUrl = "";

        // 非通信方法或异常url直接抛异常
		if (request == null || !isSupportedMethod(request.getMethod())) {
			IllegalArgumentException ia = new IllegalArgumentException("request cannot be null ! or current protocol is not support");
			throw new BaseDALException(ia);
		}
		
        if (NetAppUtil.isPipelineEnabled()) Log.i("network", "OkHttpEngine, execute: " + request.getUrl());
        initClient(request);

		if (listener != null && listener.accept(request)) {
			listener.onStart(request);
		}

        // clientSeq, start and costStart are taken once, so retries and redirects all count toward
        // one reported call and one cost.
        long clientSeq = NetMonitor.assignClientSeq(request);
        long start = System.currentTimeMillis();
        //gtu request id
        if (!TextUtils.isEmpty(request.getUrl()) && !request.getUrl().toLowerCase().startsWith("http:")) {
            // Added for any non-empty URL not starting with http:, once before the loop, so
            // retries and redirects reuse the same id. With more than one connection allowed,
            // prefix "abc" and start 12345 give t-request-id "abc-12345".
            if (NetAppUtil.getMaxConnections() == 1) {
                request.getRequestHeader().put("t-request-id", UuidUtil.newRequestId());
            } else {
                request.getRequestHeader().put("t-request-id", UuidUtil.newRequestIdPrefix() + "-" + start);
            }
            request.getRequestHeader().put("appid", NetAppUtil.getAppIdentifier());
            request.getRequestHeader().put("appversion", NetAppUtil.getAppChannel());
            request.getRequestHeader().put("CDO-GSLB", "1");
        }
        //monitor
        NetworkResponse resp = null;
        w_2 okHttpRequest = null;
        String monitorItemUrl = null;
        boolean shouldMonitor = false;
        // Collects one item per attempt across retries and redirects; the last element is the one
        // whose proxy is attached to exceptions.
        ArrayList<MonitorItem> items = new ArrayList<MonitorItem>();
        String networkType = NetStateTracker.getInstance().getNetworkType();
        String networkDetail = NetStateTracker.getInstance().getNetworkDetail();
        int networkFlag = NetMonitor.getNetworkFlags();
        long costStart = SystemClock.elapsedRealtime();

        if (request.getRecordInterceptor() != null && request.getRecordInterceptor().shouldRecord(request)) {
            request.getRecordInterceptor().onStart(request);
        }
        // Once any URL in the call has needed privacy headers removed, later attempts to URLs that
        // do not need removal call reducePrivacyHeader instead.
        boolean nonPrivacy = false;
        d_2 conn = null;
		// The loop ends only by returning a response, throwing from the retry path, or breaking on
		// a certificate error.
		while (true) {
            if (request.getRecordInterceptor() != null && request.getRecordInterceptor().shouldRecord(request)) {
                request.getRecordInterceptor().onAttempt(request);
            }
            conn = null;
            try {
                if (!UrlUtil.needRemovePrivacyHeader(request.getUrl())) {
                    if (nonPrivacy) {
                        request.reducePrivacyHeader();
                    }
                } else {
                    request.removePrivacyHeader();
                    nonPrivacy = true;
                }
                // drop the previous attempt's request in case building this one fails
                okHttpRequest = null;
                okHttpRequest = buildRequest(request).b();
                // The attempt number is stored in the map returned by f() of the freshly built
                // request.
                okHttpRequest.f().put("REQUEST_RETRY_COUNT", String.valueOf(retryCount));
                //重试的时候不再使用 extHttpDnsIp 分配的IP
                if (retryCount <= 0) {
                    // Only the first attempt decides the monitor URL and whether the call is
                    // monitored at all.
                    monitorItemUrl = NetMonitor.getRequestUrl(okHttpRequest);
                    shouldMonitor = NetMonitor.shouldMonitor(okHttpRequest);
                } else {
                    okHttpRequest.f().remove("extHttpDnsIp");
                }
                if (NetAppUtil.isPipelineEnabled()) {
                    Log.i("network", "OkHttpEngine, headers of : " + request.getUrl() + ":\n" + okHttpRequest.k());
                }
                // conn is kept so the catch block and the record interceptor can look up its route
                // info; any exception from conn.c() goes to the catch below.
                conn = client.w(okHttpRequest);
                conn.s(items);
                y_2 response = conn.c();
                onResponse(response);

                // 处理302和301
                if(request.followRedirects() && (response.i() == 301 || response.i() == 302)) {
                    // A redirect is followed only when the interceptor is absent or its intercept
                    // returns false; when it returns true, the 301/302 falls through and is
                    // returned as the response.
                    ResponseInterceptor redirectListener = request.getRedirectInterceptor();
                    if (redirectListener == null || (request.getRedirectInterceptor() != null && !request.getRedirectInterceptor().intercept(request, response))) {
                        RequestCallback recordInterceptor = request.getRecordInterceptor();
                        if (recordInterceptor != null && request.getRecordInterceptor().shouldRecord(request)) {
                            request.getRecordInterceptor().onRedirect(request, routeRecorder, conn);
                        }
                        redirectCount++;
                        followUpCount++;

                        // Up to maxRetries (5) redirects are followed; the sixth gives
                        // followUpCount 6 and a RedirectException, which is thrown inside the try
                        // and so goes through the same catch and retry path as network errors.
                        if (followUpCount <= maxRetries) {
                            String location = response.s("Location");
                            if (location.startsWith("/")) {
                                String url = request.getUrl();
                                String path = new URL(url).getPath();
                                if (path.contains(":")) {
                                    String[] items1 = path.split(":");
                                    if (items1 != null && items1.length == 2) {
                                        path = items1[0];
                                    }
                                }
                                int pathStart = url.indexOf("//") + 2 + new URL(url).getAuthority().length();
                                location = url.substring(0, pathStart) + location + url.substring(pathStart + path.length());
                            }
                            if(NetAppUtil.isPipelineEnabled())
                            Log.i("network", "OkHttpEngine, 302 happened, originUrl: " + request.getUrl() + ", redirectUrl: " + location);
                            if (TextUtils.isEmpty(location)) {
                                Throwable ex = new ProtocolException("redirect url is empty,origin url is:"+request.getUrl());
                                throw new RedirectException(request.getUrl(), ex);
                            }
                            // The host header is dropped when the target differs in host, port or
                            // protocol from the original URL, not the previous hop; isSameOrigin
                            // also returns false for malformed URLs.
                            if(!this.isSameOrigin(request.getOriginUrl(), location)) {
                                request.removeHeader("host");
                            }
                            request.setUrl(location);
                            lastRedirectUrl = location;
                            // A positive retryCount makes the next attempt skip monitor setup and
                            // drop extHttpDnsIp.
                            retryCount = NetMonitor.getRetryCount(okHttpRequest) + 1;
                            // The redirect hop itself is recorded as a successful attempt.
                            updateMonitorData(okHttpRequest, clientSeq, true, null, items);
                            // close the body of the redirect response
                            if (response.a() != null) {
                                // The redirect body is closed and the connection's route info
                                // discarded before the next attempt reuses the loop.
                                response.a().close();
                            }
                            routeRecorder.removeConnInfo(conn);
                            continue;
                        } else {
                            Throwable ex = new ProtocolException("Too many follow-up requests: " + followUpCount + "origin url is:"+request.getUrl());
                            throw new RedirectException(request.getUrl(), ex);
                        }
                    }
                }
                if (request.getRecordInterceptor() != null && request.getRecordInterceptor().shouldRecord(request)) {
                    request.getRecordInterceptor().onFinish(request,null, routeRecorder, conn);
                }

                // The response's redirectCount extra counts redirects since the last retry, as a
                // retry resets it to 0.
                resp = OkHttpConverter.toNetworkResponse(response, conn, routeRecorder);
                resp.getExtras().put("redirectCount", "" + redirectCount);
                if (listener != null && listener.accept(request)) {
                    resp.appendMonitor(NetMonitor.buildSimpleMonitor(okHttpRequest));
                    listener.onFailure(request, resp, null);
                }
                if (NetAppUtil.isPipelineEnabled()) Log.i("network", "OkHttpEngine, execute end, originUrl: " + request.getOriginUrl() + ", url: " + request.getUrl() + ", code: " + resp.getCode());
                updateMonitorData(okHttpRequest, clientSeq, true, null, items);
                long cost = SystemClock.elapsedRealtime() - costStart;
                recordMonitor(shouldMonitor, monitorItemUrl, clientSeq, start, true, cost, null, items, networkType, networkDetail, networkFlag);
                return resp;
            } catch (Exception e) {
                e.printStackTrace();

                if (request.getRecordInterceptor() != null && request.getRecordInterceptor().shouldRecord(request) && conn != null) {
                    request.getRecordInterceptor().onFinish(request,e, routeRecorder, conn);
                }

                // okHttpRequest is null here when buildRequest failed on this attempt, so no
                // monitor item is added.
                updateMonitorData(okHttpRequest, clientSeq, false, e, items);
                Throwable ex = e;
                //必须拿到最底层异常以便客户端更加细致处理异常
                while (ex.getCause() != null) {
                    ex = ex.getCause();
                }
                // Classification uses the innermost cause, while the wrapping below still uses the
                // outer exception e.
                lastException = ex;
                if(NetAppUtil.isPipelineEnabled()) Log.i("network", "Exception cause: " + lastException);
				if (ex instanceof BaseDALException) {
                    ((BaseDALException) ex).getExtras().put("redirectCount", "" + 0);
				}
				// Certificate errors leave the loop without asking the retry handler, so they are
				// never retried.
				if (ex instanceof CertificateValidityException || ex instanceof RootCertificateNotExistException
						|| ex instanceof ProxyCertificateException || ex instanceof SelfSignedCertificateException) {
					break;
				}
                //实现请求异常重试功能
				try {
					BaseDALException baseDALException = null;
					// The outer exception is wrapped, not the root cause, so the full chain stays
					// available to callers.
					if (TextUtils.isEmpty(lastRedirectUrl)) {
						baseDALException = new BaseDALException(e);
					} else {
						baseDALException = new RedirectException(lastRedirectUrl, e);
					}
                    // Proxy and target IP are attached only when a connection was created for this
                    // attempt.
                    if (conn != null) {
                        if (!items.isEmpty()) {
                            MonitorItem item = items.get(items.size()-1);
                            if (item != null) {
                                baseDALException.setProxy(item.proxy);
                            }
                        }
                        Pair<String, NetworkType> pair = routeRecorder.removeConnInfo(conn);
                        if(pair != null) {
                            baseDALException.setTargetIp(pair.first);
                            baseDALException.setNetworkType(pair.second);
                        }
                    }
					// If the handler returns, the next attempt uses NetMonitor's retry count plus
					// one and resets redirectCount; followUpCount is not reset, so redirects
					// across retries share the limit of 5.
					retryOrThrow(request, baseDALException);
					retryCount = NetMonitor.getRetryCount(okHttpRequest) + 1;
					redirectCount = 0;
				} catch (Exception retryException) {
					// Whatever the retry path throws ends the call: it is tagged with
					// redirectCount 0, passed to the listener and monitor, and rethrown unchanged.
					if (retryException instanceof BaseDALException) {
						((BaseDALException) retryException).getExtras().put("redirectCount", "" + 0);
					}
					if (listener != null && listener.accept(request)) {
					    if (resp != null) resp.appendMonitor(NetMonitor.buildSimpleMonitor(okHttpRequest));
						listener.onFailure(request, resp, retryException);
					}
                    recordMonitor(shouldMonitor, monitorItemUrl, clientSeq, start, false, SystemClock.elapsedRealtime() - costStart, retryException, items, networkType, networkDetail, networkFlag);
					throw retryException;
				}
			} 
		}
        // Reached only after a certificate break, so this is the innermost certificate exception,
        // treated as a BaseDALException and given route and proxy info from the last attempt.
        Throwable stabThrowable = lastException;
        //对异常捕获修改
        if (conn != null) {
            //target ip
            Pair<String, NetworkType> routeInfo = routeRecorder.removeConnInfo(conn);
            if(routeInfo != null) {
                BaseDALException tmpException = (BaseDALException) stabThrowable;
                tmpException.setTargetIp(routeInfo.first);
                tmpException.setNetworkType(routeInfo.second);
            }
            //proxy
            if(!items.isEmpty()) {
                MonitorItem p = items.get(items.size() - 1);
                if(p != null) {
                    BaseDALException tmpException = (BaseDALException) stabThrowable;
                    tmpException.setProxy(p.proxy);
                    // A proxy-network error is given error code 1002.
                    if(tmpException.proxyNetwork()) tmpException.setErrorCode(1002);
                }
            }
        }
		if (listener != null && listener.accept(request)) {
            if (resp != null) resp.appendMonitor(NetMonitor.buildSimpleMonitor(okHttpRequest));
			listener.onFailure(request, resp, (BaseDALException) stabThrowable);
		}
        long cost = SystemClock.elapsedRealtime() - costStart;
        recordMonitor(shouldMonitor, monitorItemUrl, clientSeq, start, false, cost, stabThrowable, items, networkType, networkDetail, networkFlag);
		throw (BaseDALException) stabThrowable;
	}

	@Override
	public void setHostnameVerifier(HostnameVerifier verifier) {
	    this.hostnameVerifier = verifier;
	}

    /**
     * Enables session tickets through reflection on the context's sslParameters, adds a
     * file-backed session cache in the app's private sslcache directory when it can be opened, and
     * keeps sessions for 604800 seconds (7*24*60*60).
     */
    private static SSLSocketFactory createConscryptSocketFactory(X509TrustManager x509TrustManager) {
        try {
            OpenSSLContextImpl sslContext = (OpenSSLContextImpl) Conscrypt.newPreferredSSLContextSpi();
            sslContext.engineInit(null, new TrustManager[] {x509TrustManager}, null);

            Object sslParameters = ReflectHelp.getFieldValue(sslContext, "sslParameters");
            ReflectHelp.invokeSuperMethod(sslParameters, "setUseSessionTickets", new Class[]{boolean.class}, new Object[]{true});
            // Enable caching of client sessions.
            SSLSessionContext clientSessionContext = sslContext.engineGetClientSessionContext();

            SSLClientSessionCache sslClientSessionCache = null;
            try {
                // If the directory cache cannot be created, the factory is still built, only
                // without the persistent cache.
                sslClientSessionCache = FileClientSessionCache.usingDirectory(
                            NetAppUtil.getAppContext().getDir("sslcache", Context.MODE_PRIVATE));
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (clientSessionContext instanceof ClientSessionContext) {
                ClientSessionContext conscryptClientSessionContext = (ClientSessionContext) clientSessionContext;
                if (sslClientSessionCache != null) {
                    conscryptClientSessionContext.setPersistentCache(sslClientSessionCache);
                }
            }
            // By the SSLSessionContext contract, a cache size of 0 means no size limit.
            sslContext.engineGetClientSessionContext().setSessionCacheSize(0);
            sslContext.engineGetClientSessionContext().setSessionTimeout(7 * 24 * 60 * 60);
            return sslContext.engineGetSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new AssertionError(); // The system has no TLS. Just give up.
        }
    }

    /**
     * Same session settings as the Conscrypt path, without session tickets or a file-backed cache.
     */
    private SSLSocketFactory createTlsSocketFactory(X509TrustManager x509TrustManager) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { x509TrustManager }, null);

            // Enable caching of client sessions.
            SSLSessionContext clientSessionContext = sslContext.getClientSessionContext();
            if (clientSessionContext != null) {
            	clientSessionContext.setSessionCacheSize(0);
                clientSessionContext.setSessionTimeout(7 * 24 * 60 * 60); // 7 days.
            }
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new AssertionError(); // The system has no TLS. Just give up.
        }
    }

    /**
     * Initialising with a null KeyStore uses the platform's default trust store; anything but
     * exactly one X509TrustManager throws IllegalStateException, which initClient catches.
     */
    private X509TrustManager getDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            throw new AssertionError(); // The system has no TLS. Just give up.
        }
    }

    /**
     * Returns 0 without an extTimeout extra; a parsed value within 5000 to 30000 is used, anything
     * else falls back to 30000. Examples: "8000" gives 8000, "60000" gives 30000, and "abc" fails
     * parsing, leaving 30000.
     */
    private int resolveConnectTimeout(Request request) {
    	int defaultConnectTimeout = 30000;
    	int connectTimeout = 30000;
		try {
			 if (!request.getExtras().containsKey("extTimeout")) {
				 return 0;
			 } else {
				 connectTimeout = Integer.parseInt(request.getExtras().get("extTimeout"));
			 }
		 } catch (Throwable e) {
			 
		 }
		 return connectTimeout >= 5000 && connectTimeout <= 30000 ? connectTimeout : defaultConnectTimeout;
	}

	/**
	 * Whether both urls share host, port and protocol.
	 * @param originUrl
	 * @param redirectUrl
	 * @return
	 */
	private boolean isSameOrigin(String originUrl,String redirectUrl){
		try {
			URL origin = new URL(originUrl);
			URL redirect = new URL(redirectUrl);
			boolean sameHost = origin.getHost().equals(redirect.getHost());
			boolean samePort = origin.getPort() == redirect.getPort();
			boolean sameProtocol = origin.getProtocol().equals(redirect.getProtocol());
			return (sameHost && samePort && sameProtocol);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return false;
	}

}
