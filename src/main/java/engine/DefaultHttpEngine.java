/*
 * Adapts the network layer's Request to OkHttp and back. execute validates the method and picks a
 * client per request from the shared one that client() builds lazily. It sends the call, follows
 * redirects itself by rewriting the request's URL, and turns the reply into a NetworkResponse.
 * Every failure becomes a BaseDALException and goes to retryOrThrow, which either lets the loop
 * send again or ends the call.
 */
package engine;

import android.text.TextUtils;

import com.nearme.network.exception.BaseDALException;
import com.nearme.network.exception.CertificateValidityException;
import com.nearme.network.exception.RedirectException;
import com.nearme.network.exception.RootCertificateNotExistException;
import com.nearme.network.internal.NetRequestBody;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.internal.Request;
import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;
import com.nearme.okhttp3.s_2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLHandshakeException;

import app.cache2.CacheConfig;
import app.network.HttpEngine;
import app.network2.ErrorHandler;
import app.network2.GzipRequestBody;
import app.network2.RequestListener;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The default {@link HttpEngine}: runs requests with an OkHttp client built on first use from the
 * timeouts in NetAppUtil. Redirects (301/302/303/307/308) are followed here, at most 5 per call,
 * dropping a "host" header when the redirect leaves the origin. A failed attempt goes to the
 * request's retry handler: when it returns, the request is sent again; when it throws, that ends
 * the call.
 */
public class DefaultHttpEngine implements HttpEngine {
    private static final String TAG = "network";
    private static final int MAX_FOLLOW_UPS = 5;

    private final CacheConfig config;
    /**
     * Copy-on-write, so a handler added while client() iterates the list does not disturb it.
     * Handlers are never removed, and one added twice is installed twice.
     */
    private final List<s_2> interceptors = new CopyOnWriteArrayList<>();
    /**
     * Null means the client is built on next use. Volatile, so the setters' reset and the built
     * client are seen across threads.
     */
    private volatile OkHttpClient client;
    private volatile HostnameVerifier hostnameVerifier;
    private volatile RequestListener listener;

    public DefaultHttpEngine(CacheConfig config) {
        this.config = config;
    }

    @Override
    public void setEventListener(RequestListener listener) {
        this.listener = listener;
    }

    /** added to the client's interceptors; takes effect before the client is first used */
    @Override
    public void setCookieHandler(s_2 cookieHandler) {
        if (cookieHandler != null) {
            interceptors.add(cookieHandler);
            client = null;
        }
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        // Cleared even for a null verifier, and the rebuilt client then keeps OkHttp's default
        // one.
        client = null;
    }

    private OkHttpClient client() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (this) {
                c = client;
                if (c == null) {
                    // OkHttp's own redirects are off because execute follows them itself, counting
                    // hops and dropping the host header across origins. retryOnConnectionFailure
                    // is OkHttp's silent reconnect, separate from the request's retry handler.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(NetAppUtil.getConnectTimeout(), TimeUnit.MILLISECONDS)
                            .readTimeout(NetAppUtil.getReadTimeout(), TimeUnit.MILLISECONDS)
                            .writeTimeout(NetAppUtil.getWriteTimeout(), TimeUnit.MILLISECONDS)
                            .retryOnConnectionFailure(true)
                            .followRedirects(false)
                            .followSslRedirects(false);
                    if (hostnameVerifier != null) {
                        builder.hostnameVerifier(hostnameVerifier);
                    }
                    for (s_2 interceptor : interceptors) {
                        builder.addInterceptor(interceptor);
                    }
                    c = builder.build();
                    client = c;
                    LogUtility.warn(TAG, "Init OkHttpClient : cto:" + NetAppUtil.getConnectTimeout()
                            + "#wto:" + NetAppUtil.getWriteTimeout() + "#rto:" + NetAppUtil.getReadTimeout());
                }
            }
        }
        return c;
    }

    @Override
    public List<String> dnsLookup(String host) throws UnknownHostException {
        List<String> result = new ArrayList<>();
        // Resolves through the shared client's resolver, not a request's fixed address. An unknown
        // host throws to the caller.
        for (InetAddress address : client().dns().lookup(host)) {
            result.add(address.getHostAddress());
        }
        return result;
    }

    private static boolean isSupportedMethod(int method) {
        // Any other method is rejected by execute before anything is sent.
        return method == Request.METHOD_GET || method == Request.METHOD_POST
                || method == Request.METHOD_PUT || method == Request.METHOD_HEAD;
    }

    @Override
    public NetworkResponse execute(Request request) throws BaseDALException {
        if (request == null || !isSupportedMethod(request.getMethod())) {
            throw new BaseDALException(new IllegalArgumentException("request cannot be null ! or current protocol is not support"));
        }
        RequestListener l = listener;
        // accept decides whether this request is reported, and the answer holds for the whole
        // call, retries included.
        boolean listened = l != null && l.accept(request);
        if (listened) {
            l.onStart(request);
        }
        int followUps = 0;
        String lastRedirectUrl = null;
        // Each pass sends once. A redirect or a retry loops, a final response returns, and a throw
        // from retryOrThrow ends the call.
        while (true) {
            try {
                // Reset each pass, so the cost appended covers only the last exchange, not earlier
                // hops or failed attempts.
                long start = System.currentTimeMillis();
                // Client and request are rebuilt each pass, so per-request settings and the
                // rewritten URL apply to every hop.
                Response response = clientFor(request).newCall(buildRequest(request)).execute();
                int code = response.code();
                if (request.followRedirects() && isRedirect(code)) {
                    String location = response.header("Location");
                    response.close();
                    if (TextUtils.isEmpty(location)) {
                        throw new RedirectException(request.getUrl(), new ProtocolException("redirect url is empty,origin url is:" + request.getUrl()));
                    }
                    // Pre-increment: hops 1 to 5 pass, and the sixth makes 6 > 5 and throws. The
                    // counter is never reset on a retry.
                    if (++followUps > MAX_FOLLOW_UPS) {
                        throw new RedirectException(request.getUrl(), new ProtocolException("Too many follow-up requests: " + followUps + "origin url is:" + request.getUrl()));
                    }
                    // Resolved against the URL sent in this pass, so a relative Location such as a
                    // bare path keeps the current hop's scheme and host.
                    okhttp3.HttpUrl target = response.request().url().resolve(location);
                    if (target == null) {
                        throw new RedirectException(location, new ProtocolException("bad redirect url: " + location));
                    }
                    // Compared with the request's origin URL, not the previous hop. A switch from
                    // https to http on the same host counts as different and drops the host
                    // header, and a later hop back does not restore it.
                    if (!sameOrigin(request.getOriginUrl(), target)) {
                        request.removeHeader("host");
                    }
                    // The request itself is rewritten, so later passes and any retry go to the new
                    // URL.
                    request.setUrl(target.toString());
                    // Kept so that a later I/O failure is wrapped as a RedirectException naming
                    // this URL.
                    lastRedirectUrl = target.toString();
                    continue;
                }
                NetworkResponse resp = toNetworkResponse(response);
                resp.appendCost(System.currentTimeMillis() - start);
                resp.getExtras().put("redirectCount", String.valueOf(followUps));
                if (listened) {
                    l.onFailure(request, resp, null);
                }
                return resp;
            } catch (BaseDALException e) {
                // This catch also gets the RedirectExceptions thrown above, so redirect errors
                // pass through the retry handler too.
                retryOrThrow(request, e, listened);
            } catch (IOException | RuntimeException e) {
                LogUtility.warn(TAG, "execute failed: " + request.getUrl() + ", " + e);
                // RuntimeExceptions are wrapped as well, so OkHttp's unchecked failures reach the
                // caller as BaseDALException too.
                BaseDALException dal = wrap(e, lastRedirectUrl);
                retryOrThrow(request, dal, listened);
            }
        }
    }

    /**
     * Returns when the request is to be sent again, throws otherwise.
     */
    private void retryOrThrow(Request request, BaseDALException e, boolean listened) throws BaseDALException {
        ErrorHandler handler = request.getRetryHandler();
        try {
            // With no handler, retry turned off, or a certificate validity or root failure, the
            // exception is rethrown at once without asking the handler.
            if (handler == null || !request.isRetryOnConnectionFailure()
                    || e instanceof CertificateValidityException || e instanceof RootCertificateNotExistException) {
                throw e;
            }
            // Returning means send again. Throwing this or another BaseDALException ends the call.
            handler.onError(request, e);
        } catch (BaseDALException thrown) {
            // Any failure leaving here carries redirectCount 0, whatever hops came before.
            thrown.getExtras().put("redirectCount", "0");
            RequestListener l = listener;
            if (listened && l != null) {
                l.onFailure(request, null, thrown);
            }
            throw thrown;
        }
    }

    private static BaseDALException wrap(Exception e, String lastRedirectUrl) {
        Throwable root = e;
        // Walks to the deepest cause. The self-cause check stops on an exception that names itself
        // as cause.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        // Only handshake failures are classified. A root CertificateExpiredException or
        // CertificateNotYetValidException gives CertificateValidityException, and a root
        // CertPathValidatorException gives RootCertificateNotExistException; retryOrThrow never
        // retries either.
        if (e instanceof SSLHandshakeException) {
            if (root instanceof CertificateExpiredException || root instanceof CertificateNotYetValidException) {
                return new CertificateValidityException(e);
            }
            if (root instanceof CertPathValidatorException) {
                return new RootCertificateNotExistException(e);
            }
        }
        // Anything else becomes RedirectException once a redirect was followed, otherwise a plain
        // BaseDALException.
        return TextUtils.isEmpty(lastRedirectUrl) ? new BaseDALException(e) : new RedirectException(lastRedirectUrl, e);
    }

    private static boolean isRedirect(int code) {
        // 300, 304 and other 3xx codes are not followed and come back as responses.
        return code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
    }

    private static boolean sameOrigin(String originUrl, okhttp3.HttpUrl target) {
        okhttp3.HttpUrl origin = okhttp3.HttpUrl.parse(originUrl);
        // HttpUrl fills in the scheme's default port, so an explicit 443 and an absent port on
        // https match.
        return origin != null && origin.scheme().equals(target.scheme())
                && origin.host().equals(target.host()) && origin.port() == target.port();
    }

    /**
     * The shared client, or one derived from it for the request's own timeouts, address or
     * network.
     */
    private OkHttpClient clientFor(Request request) {
        OkHttpClient base = client();
        final Request.Address address = request.getAddress();
        // Only a positive timeout counts. Connect 3000 with read and write 0 gives a 3 s connect
        // timeout and the shared read and write timeouts.
        boolean custom = request.getConnectTimeout() > 0 || request.getReadTimeout() > 0
                || request.getWriteTimeout() > 0 || (address != null && address.isValid())
                || request.getNetwork() != null;
        if (!custom) {
            return base;
        }
        // newBuilder keeps the shared client's interceptors, verifier and other settings, and only
        // what the request sets changes.
        OkHttpClient.Builder builder = base.newBuilder();
        if (request.getConnectTimeout() > 0) {
            builder.connectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS);
        }
        if (request.getReadTimeout() > 0) {
            builder.readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS);
        }
        if (request.getWriteTimeout() > 0) {
            builder.writeTimeout(request.getWriteTimeout(), TimeUnit.MILLISECONDS);
        }
        if (request.getNetwork() != null) {
            builder.socketFactory(request.getNetwork().getSocketFactory());
        }
        if (address != null && address.isValid()) {
            final Dns dns = base.dns();
            builder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    // Only the fixed host, compared ignoring case, maps to the given IP. A
                    // redirect to another host goes to the shared resolver.
                    if (hostname.equalsIgnoreCase(address.getHost())) {
                        List<InetAddress> list = new ArrayList<>();
                        list.add(InetAddress.getByName(address.getIp()));
                        return list;
                    }
                    return dns.lookup(hostname);
                }
            });
        }
        return builder.build();
    }

    private okhttp3.Request buildRequest(Request request) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> e : request.getRequestHeader().entrySet()) {
            if (!TextUtils.isEmpty(e.getKey()) && !TextUtils.isEmpty(e.getValue())) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        if (request.getTag() != null) {
            builder.tag(String.class, request.getTag());
        }
        NetRequestBody body = request.getRequestBody();
        // The Content-Encoding header is added and the body wrapped only when a body exists.
        if (body != null && request.isNeedGzip()) {
            builder.addHeader("Content-Encoding", "gzip");
            body = new GzipRequestBody(body);
        }
        switch (request.getMethod()) {
            case Request.METHOD_POST:
                builder.post(toRequestBody(body));
                break;
            case Request.METHOD_PUT:
                builder.put(toRequestBody(body));
                break;
            case Request.METHOD_HEAD:
                builder.head();
                break;
            default:
                builder.get();
                break;
        }
        return builder.build();
    }

    private static RequestBody toRequestBody(NetRequestBody body) {
        if (body == null) {
            // A missing body becomes an empty one, so POST and PUT always have a body, which
            // OkHttp requires for them.
            return RequestBody.create(null, new byte[0]);
        }
        MediaType type = body.getType() == null ? null : MediaType.parse(body.getType());
        byte[] content = body.getContent();
        return RequestBody.create(type, content == null ? new byte[0] : content);
    }

    private static NetworkResponse toNetworkResponse(Response response) {
        // names are matched without regard to case, as HTTP does
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Headers h = response.headers();
        for (int i = 0; i < h.size(); i++) {
            // A repeated name keeps only its last value: of two Set-Cookie headers only the second
            // survives.
            headers.put(h.name(i), h.value(i));
        }
        ResponseBody body = response.body();
        // The body stream is handed over open, and reading and closing it falls to the holder of
        // the result.
        NetworkResponse resp = new NetworkResponse(response.code(), headers, body == null ? null : body.byteStream());
        if (response.request().url() != null) {
            resp.getExtras().put("url", response.request().url().toString());
        }
        resp.getExtras().put("protocol", response.protocol().toString());
        return resp;
    }
}
