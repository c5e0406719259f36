/*
 * Builds and configures an HttpURLConnection from a RequestConfig while a subclass is being
 * constructed, without opening the network link. openConnection picks a direct or proxied
 * connection. It then applies the HTTPS socket factory and hostname verifier, the timeouts and
 * method, and finally the headers, so everything is set before a subclass calls connect. The
 * connection field stays null when the URL is empty or creating the connection throws, and
 * subclasses check it before use.
 */
package app.http;

import android.content.Context;
import android.net.Proxy;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import app.util.StringUtils;
import app.device.DeviceUtil2;
import app.request.RequestConfig;
import app.network.NetworkUtil2;

public abstract class BaseHttpTask {
    protected Context context;
    protected RequestConfig request;
    /**
     * Set once in the constructor; null when the request URL is empty or opening failed.
     */
    protected HttpURLConnection connection;

    public BaseHttpTask(Context context, RequestConfig request) {
        this.context = context;
        this.request = request;
        // Runs during construction, so request must already hold the URL, method, timeouts and
        // headers; later changes to request do not reach this connection.
        connection = openConnection();
    }

    private void prepare() {
    }

    private HttpURLConnection openConnection() {
        prepare();
        HttpURLConnection conn = null;
        if (!StringUtils.isEmpty(request.url)) {
            try {
                URL urlObj = new URL(request.url);
                // The system proxy is used only when proxying is reported enabled and a default
                // host exists; every other case connects directly.
                if (NetworkUtil2.isNetworkProxyEnabled(context)) {
                    String host = Proxy.getDefaultHost();
                    if (!StringUtils.isEmpty(host)) {
                        conn = (HttpURLConnection) urlObj.openConnection(createProxy());
                    } else {
                        conn = (HttpURLConnection) urlObj.openConnection();
                    }
                } else {
                    conn = (HttpURLConnection) urlObj.openConnection();
                }
                // All three steps must run before connect, because HttpURLConnection refuses a new
                // method or request property once it is connected.
                applyHttpsSettings(conn);
                applyTimeoutsAndMethod(conn);
                applyRequestHeaders(conn);
            } catch (Exception e) {
                // A malformed URL or a method that setRequestMethod rejects is logged, and conn is
                // still returned, so it can be non-null with later settings not applied.
                DeviceUtil2.logError("HttpURLBaseTask", "", e);
            }
        }
        return conn;
    }

    private static SSLSocketFactory createTlsSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults, so server certificates are checked against the default trust
            // store.
            sslContext.init(null, null, null);
            factory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            //ignore
        }
        // Null when no TLS context can be created; the caller then leaves the connection's own
        // factory in place.
        return factory;
    }

    private java.net.Proxy createProxy() {
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        InetSocketAddress address = new InetSocketAddress(proxyHost, proxyPort);
        // An HTTP-type proxy at the system default host and port.
        java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, address);
        return proxy;
    }

    private void applyTimeoutsAndMethod(HttpURLConnection conn) throws ProtocolException {
        if (conn != null) {
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            conn.setDoInput(true);
            // GET allows cached responses, and POST enables output so SyncHttpTask can later open
            // the output stream and write the body; other methods get neither.
            if ("GET".equals(request.method)) {
                conn.setUseCaches(true);
            } else if ("POST".equals(request.method)) {
                conn.setDoOutput(true);
            }
            conn.setRequestMethod(request.method);
        }
    }

    private void applyHttpsSettings(HttpURLConnection conn) {
        // Plain HTTP connections skip all TLS settings.
        if (conn instanceof HttpsURLConnection) {
            try {
                SSLSocketFactory f = request.sslSocketFactory;
                // A factory supplied in the request takes priority; otherwise a new default TLS
                // factory is built for each connection.
                if (f != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(f);
                } else {
                    System.currentTimeMillis();
                    SSLSocketFactory sf = createTlsSocketFactory();
                    if (sf != null) {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(sf);
                    }
                }
                HostnameVerifier hv = request.hostnameVerifier;
                if (hv != null) {
                    ((HttpsURLConnection) conn).setHostnameVerifier(hv);
                }
            } catch (Exception e) {
                DeviceUtil2.logError("HttpURLBaseTask", "setHttpsPropertyIfNeed", e);
            }
        }
    }

    private void applyRequestHeaders(HttpURLConnection conn) {
        // A null or empty header map adds nothing, and setRequestProperty replaces any earlier
        // value for the same key.
        if (conn != null && request.headers != null && request.headers.size() > 0) {
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                if (entry != null) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
