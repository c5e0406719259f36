/*
 * An immutable description of one block download: its index, byte range and current position,
 * request headers, data connection, tag, expected address and message transformer, plus the
 * BlockInfo it came from. Instances come only from the Builder, and build supplies an HTTP
 * DefaultDataConnection when none was given. toBuilder copies a request for modification, but it
 * takes the index and positions from the BlockInfo rather than from the request's own fields. The
 * fields are package-private, so BlockCall in the same package reads them directly.
 */
package com.nearme.thor.core.block;

import com.nearme.thor.core.api.connection.http.IHttpStack;
import com.nearme.thor.core.api.exception.MessageTransformer;
import com.nearme.thor.core.connection.DataConnection;
import com.nearme.thor.core.connection.DefaultDataConnection;
import com.nearme.thor.core.file.BlockInfo;

import java.util.HashMap;
import java.util.Map;

import app.download5.BlockStat;

public final class BlockRequest {
    final BlockInfo blockInfo;
    final int index;
    final long startPos;
    final long endPos;
    final long currentPos;
    /**
     * Shared by reference with any builder made through toBuilder, so a change through either
     * shows in both.
     */
    final Map<String, String> headers;
    final DataConnection connection;
    final String tag;
    final BlockStat expectedAddress;
    final MessageTransformer messageTransformer;

    public static Builder builder() {
        return new Builder();
    }

    public static Builder newBuilder() {
        return builder();
    }

    /**
     * Requires a non-null BlockInfo; the headers map is carried over as the same instance, not a
     * copy.
     */
    public static Builder toBuilder(BlockRequest request) {
        Builder builder = new Builder();
        // Positions are reread from the BlockInfo, so a request built with different values is
        // reset to the BlockInfo's values.
        builder.index = request.getBlockInfo().getIndex();
        builder.startPos = request.getBlockInfo().getStartPos();
        builder.endPos = request.getBlockInfo().getEndPos();
        builder.currentPos = request.getBlockInfo().getCurrentPos();
        builder.headers = request.getHeaders();
        builder.connection = request.getConnection();
        builder.tag = request.getTag();
        builder.expectedAddress = request.getExpectedAddress();
        builder.messageTransformer = request.getMessageTransformer();
        builder.blockInfo = request.getBlockInfo();
        return builder;
    }

    public BlockInfo getBlockInfo() {
        return blockInfo;
    }

    public long getCurrentPos2() {
        return currentPos;
    }

    public long getEndPos2() {
        return endPos;
    }

    public BlockStat getExpectedAddress() {
        return expectedAddress;
    }

    public IHttpStack.NetworkType getNetworkType() {
        // Without an expected address the request counts as NETWORK_DEFAULT.
        return expectedAddress != null ? expectedAddress.getNetworkType() : IHttpStack.NetworkType.NETWORK_DEFAULT;
    }

    public String getTag() {
        return tag;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getIndex2() {
        return index;
    }

    /**
     * Needs a non-null expected address; unlike getNetworkType, there is no fallback here.
     */
    public String getExpectedUrl() {
        return expectedAddress.getUrl();
    }

    public MessageTransformer getMessageTransformer() {
        return messageTransformer;
    }

    public DataConnection getConnection() {
        return connection;
    }

    /**
     * Same precondition as getExpectedUrl.
     */
    public String getExpectedHost() {
        return expectedAddress.getHost();
    }

    @Override
    public String toString() {
        return "BlockRequest{" +
                "blockInfo=" + blockInfo +
                ", expectedDownloadAddress=" + expectedAddress +
                '}';
    }

    private BlockRequest(Builder b) {
        this.index = b.index;
        this.startPos = b.startPos;
        this.endPos = b.endPos;
        this.currentPos = b.currentPos;
        this.headers = b.headers;
        this.connection = b.connection;
        this.tag = b.tag;
        this.expectedAddress = b.expectedAddress;
        this.messageTransformer = b.messageTransformer;
        this.blockInfo = b.blockInfo;
    }

    /**
     * Only the index, range, position, address and BlockInfo have setters here. Headers,
     * connection, tag and transformer reach a builder only through toBuilder or their defaults.
     */
    public static final class Builder {
        private int index;
        private long startPos;
        private long endPos;
        private long currentPos;
        private Map<String, String> headers;
        private DataConnection connection;
        private String tag;
        private BlockStat expectedAddress;
        private MessageTransformer messageTransformer;
        private BlockInfo blockInfo;

        private Builder() {
            // Starts with an empty header map, so a request built from scratch never has null
            // headers.
            headers = new HashMap<>();
        }

        public Builder setStartPos(long startPos) {
            this.startPos = startPos;
            return this;
        }

        public Builder setBlockInfo(BlockInfo blockInfo) {
            this.blockInfo = blockInfo;
            return this;
        }

        public BlockRequest build() {
            // The default connection type is HTTP.
            if (connection == null) {
                connection = new DefaultDataConnection(DataConnection.TYPE.HTTP);
            }
            return new BlockRequest(this);
        }

        public Builder setCurrentPos(long currentPos) {
            this.currentPos = currentPos;
            return this;
        }

        public Builder setEndPos(long endPos) {
            this.endPos = endPos;
            return this;
        }

        /**
         * address, setAddress and setExpectedAddress all set the same field; likewise each short
         * alias below delegates to its setter.
         */
        public Builder setAddress(BlockStat address) {
            return setExpectedAddress(address);
        }

        public Builder setExpectedAddress(BlockStat expectedAddress) {
            this.expectedAddress = expectedAddress;
            return this;
        }

        public Builder index(int index) {
            return setIndex(index);
        }

        public Builder rangeLeft(long startPos) {
            return setStartPos(startPos);
        }

        public Builder rangeRight(long endPos) {
            return setEndPos(endPos);
        }

        public Builder currentPos(long currentPos) {
            return setCurrentPos(currentPos);
        }

        public Builder address(BlockStat address) {
            return setAddress(address);
        }

        public Builder blockInfo(BlockInfo blockInfo) {
            return setBlockInfo(blockInfo);
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }
    }
}
