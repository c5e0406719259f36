/*
 * An immutable result of one connect or fetch attempt: the request actually used, the raw
 * connection response, the error, the connected and suggested addresses, and a status. Only the
 * StreamChunkSource listener can be replaced after building. Accessors that read the raw response
 * return neutral values when there is none: -1 for the code, null for headers, stream and message,
 * and a network type taken from the request or NETWORK_DEFAULT. toBuilder copies every field,
 * listener included, so a copy can change just the status and error, as BlockCall does for its
 * failure results.
 */
package com.nearme.thor.core.block;

import com.nearme.thor.core.api.connection.DownloadConnectInfo;
import com.nearme.thor.core.api.connection.http.IHttpStack;
import com.nearme.thor.core.api.exception.DownloadException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.download5.BlockStat;
import app.download5.ConnectionResponse;
import app.download.stream.StreamChunkSource;

public final class BlockResponse {
    private final BlockRequest realRequest;// 选择后的实际下载请求
    private final ConnectionResponse response;// 原始响应 /自定义的响应
    private final DownloadException error;//连接或者下载错误
    private final BlockStat connectAddress;
    private final Status status;
    private final BlockStat suggestAddress; // 异常情况，优先使用的地址

    /**
     * The only mutable field, set from the builder and replaceable through setListener.
     */
    private StreamChunkSource listener;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A null response yields an empty builder whose status is OK.
     */
    public static Builder toBuilder(BlockResponse blockResponse) {
        Builder builder = new Builder();
        if (blockResponse != null) {
            builder.realRequest = blockResponse.getRealRequest();
            builder.status = blockResponse.getStatus();
            builder.response = blockResponse.getResponse();
            builder.error = blockResponse.getError();
            builder.connectAddress = blockResponse.getConnectAddress();
            builder.suggestAddress = blockResponse.getSuggestAddress();
            builder.listener = blockResponse.getListener();
        }
        return builder;
    }

    public int getResponseCode() {
        // -1 means that no connection response exists.
        return response != null ? response.getCode() : -1;
    }

    public BlockStat getConnectAddress() {
        return connectAddress;
    }

    public Map<String, DownloadConnectInfo> getConnectInfoMap() {
        return response != null ? response.getConnectInfoMap() : null;
    }

    public ConnectionResponse getResponse() {
        return response;
    }

    public DownloadException getError() {
        return error;
    }

    public Map<String, String> getHeaders() {
        return response != null ? response.getHeaders() : null;
    }

    public Map getHeadersOrEmpty() {
        // A raw map; when there is no response a fresh empty map is returned each time, so writes
        // to it are not kept.
        return response != null ? response.getHeaders() : new HashMap();
    }

    public InputStream getInputStream() {
        return response != null ? response.getInputStream() : null;
    }

    public IHttpStack.NetworkType getNetworkType() {
        // Example: with no response and a request without an expected address, the request's own
        // fallback gives NETWORK_DEFAULT.
        return response != null ? response.getNetworkType() : (realRequest != null ? realRequest.getNetworkType() : IHttpStack.NetworkType.NETWORK_DEFAULT);
    }

    public BlockRequest getRealRequest() {
        return realRequest;
    }

    public StreamChunkSource getListener() {
        return listener;
    }

    public Status getStatus() {
        return status;
    }

    public BlockStat getSuggestAddress() {
        return suggestAddress;
    }

    public IHttpStack.NetworkType getSuggestNetworkType() {
        // Without a suggested address the suggestion is NETWORK_DEFAULT, never null.
        return suggestAddress != null ? suggestAddress.getNetworkType() : IHttpStack.NetworkType.NETWORK_DEFAULT;
    }

    public String getResponseMessage() {
        return response != null ? response.getMessage() : null;
    }

    public boolean isFailed() {
        // OK and SPEED_RACING both count as not failed.
        return status == Status.CONNECT_FAIL || status == Status.FETCH_FAIL || status == Status.UNKNOWN_FAIL;
    }

    public void setListener(StreamChunkSource listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        // Needs a non-null realRequest.
        return realRequest.getBlockInfo() + "# BlockResponse{" +
                "connectAddress=" + connectAddress +
                ", realRequest=" + realRequest +
                ", status=" + status +
                ", error=" + error +
                ", suggestAddress=" + suggestAddress +
                '}';
    }

    private BlockResponse(Builder b) {
        this.realRequest = b.realRequest;
        this.status = b.status;
        this.response = b.response;
        this.error = b.error;
        this.connectAddress = b.connectAddress;
        this.suggestAddress = b.suggestAddress;

        setListener(b.listener);
    }

    public enum Status {
        OK,
        /**
         * 连接异常
         */
        CONNECT_FAIL,
        /**
         * 下载异常
         */
        FETCH_FAIL,
        UNKNOWN_FAIL,
        /**
         * 测速中
         */
        SPEED_RACING,
    }

    public static final class Builder {
        private BlockRequest realRequest;
        private ConnectionResponse response;
        private DownloadException error;
        private BlockStat connectAddress;
        /**
         * Defaults to OK, so a response built without a status counts as successful.
         */
        private Status status = Status.OK;
        private BlockStat suggestAddress;
        private StreamChunkSource listener;

        private Builder() {
        }

        public BlockResponse build() {
            return new BlockResponse(this);
        }

        public Builder status(Status status) {
            return setStatus(status);
        }

        public Builder request(BlockRequest request) {
            return setRealRequest(request);
        }

        public Builder connection(ConnectionResponse response) {
            return setResponse(response);
        }

        public Builder error(DownloadException error) {
            return setError(error);
        }

        public Builder suggestAddress(BlockStat address) {
            return setSuggestAddress(address);
        }

        public Builder address(BlockStat address) {
            return setConnectAddress(address);
        }

        /**
         * setStat, address and setConnectAddress all set the connected address.
         */
        public Builder setStat(BlockStat stat) {
            return setConnectAddress(stat);
        }

        public Builder setConnectAddress(BlockStat connectAddress) {
            this.connectAddress = connectAddress;
            return this;
        }

        public Builder setResponse(ConnectionResponse response) {
            this.response = response;
            return this;
        }

        public Builder setError(DownloadException error) {
            this.error = error;
            return this;
        }

        public Builder setRealRequest(BlockRequest realRequest) {
            this.realRequest = realRequest;
            return this;
        }

        public Builder setStatus(Status status) {
            this.status = status;
            return this;
        }

        public Builder setSuggestAddress(BlockStat suggestAddress) {
            this.suggestAddress = suggestAddress;
            return this;
        }
    }
}
