package com.nearme.network.internal;

import android.net.Network;
import android.text.TextUtils;

import com.nearme.network.cache.CacheStrategy;
import com.nearme.network.proguard.annotations.DoNotProGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.network2.ErrorHandler;

/**
 * One HTTP request of the network engine. Methods: 0 GET, 1 POST, 2 PUT, 4 HEAD. The url may be
 * rewritten (redirect, HTTP-DNS); the first url is kept as the origin url.
 */
@DoNotProGuard
public class Request {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_PUT = 2;
    public static final int METHOD_HEAD = 4;

    /**
     * A fixed address for the url's host: connects to ip while the url and the TLS name keep
     * host.
     */
    public static class Address {
        private final String host;
        private final String ip;

        public Address(String host, String ip) {
            this.host = host;
            this.ip = ip;
        }

        public String getHost() {
            return host;
        }

        public String getIp() {
            return ip;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip);
        }

        @Override
        public String toString() {
            return host + "/" + ip;
        }
    }

    private int method;
    private String url;
    private String originUrl;
    private final Map<String, String> requestHeader = new ConcurrentHashMap<>();
    private final Map<String, String> extras = new ConcurrentHashMap<>();
    private NetRequestBody requestBody;
    private String tag;
    private CacheStrategy cacheStrategy = CacheStrategy.STANDERED;
    private ErrorHandler retryHandler;
    private boolean retryOnConnectionFailure = true;
    private boolean followRedirects = true;
    private boolean needGzip;
    private int connectTimeout;
    private int readTimeout;
    private int writeTimeout;
    private Address address;
    private Network network;

    public Request(String url) {
        this(METHOD_GET, url);
    }

    public Request(int method, String url) {
        this.method = method;
        this.url = url;
        this.originUrl = url;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    /** the url the request is sent to next; the origin url stays */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public Map<String, String> getRequestHeader() {
        return requestHeader;
    }

    /** a null or empty name or a null value is ignored */
    public void addHeader(String name, String value) {
        if (!TextUtils.isEmpty(name) && value != null) {
            requestHeader.put(name, value);
        }
    }

    public void removeHeader(String name) {
        if (name == null) {
            return;
        }
        for (String key : new ArrayList<>(requestHeader.keySet())) {
            if (key.equalsIgnoreCase(name)) {
                requestHeader.remove(key);
            }
        }
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /** extras travel with the request to the engine (monitor tag, HTTP-DNS ip, timeout...) */
    public void addExtra(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            extras.remove(key);
        } else {
            extras.put(key, value);
        }
    }

    public NetRequestBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(NetRequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public CacheStrategy getCacheStragegy() {
        return cacheStrategy;
    }

    public void setCacheStragegy(CacheStrategy cacheStrategy) {
        this.cacheStrategy = cacheStrategy == null ? CacheStrategy.STANDERED : cacheStrategy;
    }

    public ErrorHandler getRetryHandler() {
        return retryHandler;
    }

    public void setRetryHandler(ErrorHandler retryHandler) {
        this.retryHandler = retryHandler;
    }

    public boolean isRetryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public void setRetryOnConnectionFailure(boolean retryOnConnectionFailure) {
        this.retryOnConnectionFailure = retryOnConnectionFailure;
    }

    public boolean followRedirects() {
        return followRedirects;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public boolean isNeedGzip() {
        return needGzip;
    }

    public void setNeedGzip(boolean needGzip) {
        this.needGzip = needGzip;
    }

    /** milliseconds; 0 uses the engine's default */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + ", originUrl=" + originUrl + ", tag=" + tag
                + ", headers=" + new HashMap<>(requestHeader) + '}';
    }
}
