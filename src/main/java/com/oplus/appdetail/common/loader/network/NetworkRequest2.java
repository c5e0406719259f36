/*
 * Holds a GET request's host, path, query params, headers, cache strategy and statistics tag, all
 * filled through Builder. NetworkGetRequest turns the host and path into the URL,
 * NetworkTransaction sends the headers with the call, and NetworkTransaction reads the tag when it
 * reports an API error.
 */
package com.oplus.appdetail.common.loader.network;

import android.text.TextUtils;

import com.nearme.network.cache.CacheStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * 代表一个网络请求体，提供了基础的查询参数。
 */
public class NetworkRequest2 {
    protected String host;
    protected String path;
    protected Map<String, String> params;
    protected HashMap<String, String> headers;
    private final CacheStrategy cacheStrategy;
    private final String tag;

    /**
     * The builder's maps are assigned, not copied, so adding entries to the same builder after
     * build also changes this request.
     */
    protected NetworkRequest2(Builder builder) {
        host = builder.host;
        path = builder.path;
        params = builder.params;
        headers = builder.headers;
        cacheStrategy = builder.cacheStrategy;
        tag = builder.tag;
    }

    public CacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }

    /**
     * 返回请求标签
     */
    public String getTag() {
        return tag;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * 获取host
     */
    public String getHost() {
        return host;
    }


    public Map<String, String> getParams() {
        return params;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        // The tag is left out of this text.
        return "Request{" +
                "mHost='" + host + '\'' +
                ", mPath='" + path + '\'' +
                ", mParams=" + params +
                ", mHeader=" + headers +
                ", mCacheStrategy=" + cacheStrategy +
                '}';
    }

    public static class Builder {
        /**
         * An untouched builder still yields non-null, empty params and headers and the STANDERED
         * strategy.
         */
        protected Map<String, String> params = new HashMap<>();
        protected HashMap<String, String> headers = new HashMap<>();
        protected CacheStrategy cacheStrategy = CacheStrategy.STANDERED;
        private String host;
        private String path;
        private String tag;

        public NetworkRequest2 build() {
            return new NetworkRequest2(this);
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder addHeader(String key, String value) {
            // A pair with an empty or null key or value is dropped silently. A repeated key
            // replaces the earlier value.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                headers.put(key, value);
            }
            return this;
        }


        public Builder setHost(String host) {
            this.host = host;
            return this;
        }


        public Builder addParam(String key, String value) {
            // Same rule as headers: empty keys or values are skipped and repeated keys overwrite.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                this.params.put(key, value);
            }
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setCacheStrategy(CacheStrategy cacheStrategy) {
            // Passing null here makes NetworkGetRequest fall back to its superclass strategy.
            this.cacheStrategy = cacheStrategy;
            return this;
        }
    }
}
