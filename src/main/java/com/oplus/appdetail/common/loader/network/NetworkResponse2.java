/*
 * Result of one NetworkTransaction run, assembled with Builder. The success path fills the status
 * code, headers and parsed data, while the failure path sets only a NetWorkError. Interceptors may
 * replace it before listeners receive it.
 */
package com.oplus.appdetail.common.loader.network;

import com.nearme.network.internal.NetWorkError;

import java.util.Map;

/**
 * 网络返回的数据
 */
public class NetworkResponse2<T> {
    /**
     * Stays 0 when the builder never sets it, as on error responses, so the error report then
     * sends an empty response code.
     */
    protected int responseCode;
    /**
     * Null on the success path; only the catch path in NetworkTransaction sets it.
     */
    protected NetWorkError error;
    protected T data;
    /**
     * Replaced by the builder's value, which may itself be null.
     */
    protected Map<String, String> headers = null;

    protected NetworkResponse2(Builder<T> builder) {
        responseCode = builder.responseCode;
        error = builder.error;
        data = builder.data;
        headers = builder.headers;
    }

    public T getData() {
        return data;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public NetWorkError getError() {
        return error;
    }

    /**
     * -1 means the engine returned no result object at all.
     */
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "NetworkResponse{" +
                "mResponseCode=" + responseCode +
                ", mNetWorkError=" + error +
                ", mData=" + data +
                ", mHeader=" + headers +
                '}';
    }

    public static class Builder<T> {
        protected int responseCode;
        protected NetWorkError error;
        protected T data;
        protected Map<String, String> headers;

        public NetworkResponse2<T> build() {
            return new NetworkResponse2<>(this);
        }

        public Builder<T> setData(T data) {
            this.data = data;
            return this;
        }

        public Builder<T> setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder<T> setError(NetWorkError error) {
            this.error = error;
            return this;
        }

        public Builder<T> setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }
    }
}
