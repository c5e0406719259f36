/*
 * An immutable snapshot of a file transfer's state that FileCall hands to its listener: request,
 * temp path, lengths, percent, speed, network type, status, error and extra data. Builder.build()
 * requires a status, defaults the network type, and recomputes percent from the two lengths
 * whenever the total is positive. toBuilder copies every field, so a caller can restamp a
 * response, for example switching it to PAUSE or FAIL, while keeping its lengths.
 */
package com.nearme.thor.core.file;

import com.nearme.thor.core.api.connection.NetChannelType;
import com.nearme.thor.core.api.exception.DownloadException;
import app.download.model.DownloadSnapshotData;
import core.util.MiscUtils;

public final class FileResponse {

    private final FileRequest realRequest; // 真实的下载请求
    private final String tmpFilePath;
    private final long totalLength;
    private final float percent;
    private final long currentLength;
    private final float speed;
    private final NetChannelType networkType;
    private final Status status;
    private final DownloadException error;
    private final DownloadSnapshotData extra;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies percent as well, but build() replaces it again whenever totalLength is above 0.
     */
    public static Builder toBuilder(FileResponse re) {
        Builder builder = new Builder();
        builder.setRealRequest(re.getRealRequest());
        builder.setTmpFilePath(re.getTmpFilePath());
        builder.setTotalLength(re.getTotalLength());
        builder.setPercent(re.getPercent());
        builder.setCurrentLength(re.getCurrentLength());
        builder.setSpeed(re.getSpeed());
        builder.setNetworkType(re.getNetworkType());
        builder.setStatus(re.getStatus());
        builder.setError(re.getError());
        builder.setExtra(re.getExtra());
        return builder;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public DownloadSnapshotData getExtra() {
        return extra;
    }

    public DownloadException getError() {
        return error;
    }

    public NetChannelType getNetworkType() {
        return networkType;
    }

    public float getPercent() {
        return percent;
    }

    public FileRequest getRealRequest() {
        return realRequest;
    }

    public float getSpeed() {
        return speed;
    }

    public Status getStatus() {
        return status;
    }

    public String getTmpFilePath() {
        return tmpFilePath;
    }

    public long getTotalLength() {
        return totalLength;
    }

    @Override
    public String toString() {
        // The text form lists every field except extra.
        return "FileResponse{" +
                "realRequest=" + realRequest +
                ", tmpFilePath='" + tmpFilePath + '\'' +
                ", totalLength=" + totalLength +
                ", percent=" + percent +
                ", currentLength=" + currentLength +
                ", speed=" + speed +
                ", networkType=" + networkType +
                ", status=" + status +
                ", error=" + error +
                '}';
    }

    /**
     * 任务的状态
     */
    public enum Status {
        START,
        PAUSE,
        SUCCESS,
        FAIL,
        FINISH
    }

    private FileResponse(Builder builder) {
        this.realRequest = builder.realRequest;
        this.tmpFilePath = builder.tmpFilePath;
        this.totalLength = builder.totalLength;
        this.percent = builder.percent;
        this.currentLength = builder.currentLength;
        this.speed = builder.speed;
        this.networkType = builder.networkType;
        this.status = builder.status;
        this.error = builder.error;
        this.extra = builder.extra;
    }

    public static final class Builder {

        private FileRequest realRequest; // 真实的下载请求
        private String tmpFilePath;      // 临时文件位置
        private long totalLength; // 本次传输的总长度
        private float percent;           // 后续计算
        private long currentLength; // 当前长度
        private float speed;             // 速度
        private NetChannelType networkType; // 网络类型
        private Status status;         // 任务的状态
        private DownloadException error;         // 异常信息
        private DownloadSnapshotData extra;

        private Builder() {
        }

        /**
         * The short-named methods are aliases; currentLength, downloadedBytes and
         * setDownloadedLength all set the same currentLength field.
         */
        public Builder totalLength(long length) {
            return setTotalLength(length);
        }

        public Builder currentLength(long length) {
            return setCurrentLength(length);
        }

        public Builder percent(float percent) {
            return setPercent(percent);
        }

        public Builder extra(DownloadSnapshotData extra) {
            return setExtra(extra);
        }

        public Builder networkType(NetChannelType networkType) {
            return setNetworkType(networkType);
        }

        public Builder request(FileRequest realRequest) {
            return setRealRequest(realRequest);
        }

        public Builder downloadedBytes(long length) {
            return setCurrentLength(length);
        }

        public Builder setDownloadedLength(long length) {
            return setCurrentLength(length);
        }

        public Builder status(Status status) {
            return setStatus(status);
        }

        public Builder error(DownloadException error) {
            return setError(error);
        }

        public Builder tmpFilePath(String tmpFilePath) {
            return setTmpFilePath(tmpFilePath);
        }

        public Builder setRealRequest(FileRequest realRequest) {
            this.realRequest = realRequest;
            return this;
        }

        public Builder setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder setStatus(Status status) {
            this.status = status;
            return this;
        }

        public Builder setTmpFilePath(String tmpFilePath) {
            this.tmpFilePath = tmpFilePath;
            return this;
        }

        public Builder setTotalLength(long length) {
            this.totalLength = length;
            return this;
        }

        public Builder setCurrentLength(long length) {
            this.currentLength = length;
            return this;
        }

        public Builder setError(DownloadException error) {
            this.error = error;
            return this;
        }

        public Builder setExtra(DownloadSnapshotData extra) {
            this.extra = extra;
            return this;
        }

        public Builder setNetworkType(NetChannelType networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setPercent(float percent) {
            this.percent = percent;
            return this;
        }

        /**
         * A missing status throws IllegalArgumentException, and every FileResponse built in
         * FileCall sets one first. With currentLength 250 and totalLength 1000, percent becomes
         * MiscUtils.percentOf(250, 1000). A value given to setPercent survives only when
         * totalLength is 0 or negative.
         */
        public FileResponse build() {
            if (status == null) {
                throw new IllegalArgumentException("response status is null");
            }
            if (networkType == null) {
                networkType = NetChannelType.DEFAULT;
            }
            if (totalLength > 0) {
                this.percent = MiscUtils.percentOf(currentLength, totalLength);
            }
            return new FileResponse(this);
        }
    }
}
