/*
 * Holds the result of an HTTP fetch in final fields set from a Builder. The Builder starts from
 * defaults: status 0, empty headers, redirects and connection-info maps, and NETWORK_DEFAULT. Only
 * headers, host, status, body and url have setters, so ip stays null and the other fields keep
 * their defaults. extraHeaders is the one part that changes after build: each response gets its
 * own empty HashMap, exposed through its getter.
 */
package com.nearme.thor.core.api.connection.http;

import com.nearme.thor.core.api.connection.DownloadConnectInfo;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HttpResponse {
    /**
     * Not taken from the Builder; the getter returns this live map, so callers can add entries to
     * it.
     */
    private final Map<String, String> extraHeaders = new HashMap<String, String>();
    private final int statusCode;
    private final Map<String, String> headers;
    private final InputStream body;
    private final String url;
    private final String ip;
    private final List<String> redirects;
    private final String host;
    private final IHttpStack.NetworkType networkType;
    private final Map<String, DownloadConnectInfo> connectInfos;

    public Map<String, DownloadConnectInfo> getConnectInfos() {
        return connectInfos;
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public InputStream getBody() {
        return body;
    }

    public IHttpStack.NetworkType getNetworkType() {
        return networkType;
    }

    public List<String> getRedirects() {
        return redirects;
    }

    public String getIp() {
        return ip;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Fields are copied by reference, so a map passed to setHeaders is shared with the response,
     * not duplicated.
     */
    private HttpResponse(Builder builder) {
        this.statusCode = builder.statusCode;
        this.headers = builder.headers;
        this.body = builder.body;
        this.url = builder.url;
        this.ip = builder.ip;
        this.redirects = builder.redirects;
        this.host = builder.host;
        this.networkType = builder.networkType;
        this.connectInfos = builder.connectInfos;
    }

    public static final class Builder {
        /**
         * Boxed here but unboxed in the constructor; the setter takes an int, so it never holds
         * null.
         */
        private Integer statusCode = 0;
        private Map<String, String> headers = Collections.emptyMap();
        private InputStream body;
        private String url;
        private String ip;
        private List<String> redirects = Collections.emptyList();
        private String host;
        private IHttpStack.NetworkType networkType = IHttpStack.NetworkType.NETWORK_DEFAULT;
        private Map<String, DownloadConnectInfo> connectInfos = Collections.emptyMap();

        /**
         * Each call makes a new response with its own extraHeaders but the same headers map and
         * body stream as any earlier build.
         */
        public HttpResponse build() {
            return new HttpResponse(this);
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setBody(InputStream body) {
            this.body = body;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
