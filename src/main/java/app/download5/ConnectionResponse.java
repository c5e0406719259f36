package app.download5;

import com.nearme.thor.core.api.connection.DownloadConnectInfo;
import com.nearme.thor.core.api.connection.http.HttpResponse;
import com.nearme.thor.core.api.connection.http.IHttpStack.NetworkType;

import java.io.InputStream;
import java.util.Map;

/**
 * Null-tolerant wrapper: each getter returns -1, null or NETWORK_DEFAULT when the wrapped response
 * is null.
 */
public class ConnectionResponse {

    private final HttpResponse delegate;

    public ConnectionResponse(HttpResponse response) {
        this.delegate = response;
    }

    /** Returns the HTTP status code. */
    public int getStatusCode() {
        return delegate != null ? delegate.getStatusCode() : -1;
    }

    public Map<String, DownloadConnectInfo> getConnectInfos() {
        return delegate != null ? delegate.getConnectInfos() : null;
    }

    /**
     * Returns the response headers.
     */
    public Map getHeaders() {
        return delegate != null ? delegate.getHeaders() : null;
    }

    /**
     * Unlike the other getters, this returns null as is when nothing was wrapped.
     */
    public HttpResponse getDelegate() {
        return delegate;
    }

    /** Returns the input stream from which the response body can be read. */
    public InputStream getStream() {
        return delegate != null ? delegate.getBody() : null;
    }

    /** Returns the network type with which the plain response obtained. */
    public NetworkType getNetworkType() {
        return delegate != null ? delegate.getNetworkType() : NetworkType.NETWORK_DEFAULT;
    }

    /** Returns the URL of the response. */
    public String getUrl() {
        return delegate != null ? delegate.getUrl() : null;
    }


    public HttpResponse getHttpResponse() {
        return delegate;
    }

    public int getCode() {
        return getStatusCode();
    }

    public int getResultCode() {
        return getStatusCode();
    }

    public String getMessage() {
        return delegate != null ? "HTTP " + delegate.getStatusCode() : null;
    }

    public Map<String, DownloadConnectInfo> getConnectInfoMap() {
        return getConnectInfos();
    }

    public InputStream getInputStream() {
        return getStream();
    }
}
