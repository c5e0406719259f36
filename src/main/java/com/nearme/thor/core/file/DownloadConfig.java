/*
 * Holds the immutable settings of a download engine: thread count, timeout, retries, progress
 * bounds, buffer size, block limit, switches and a split strategy. Values are collected by the
 * nested Builder, whose build() caps the block count before the private constructor copies each
 * field. Several getters return fixed values instead of fields (no network switching, no forced
 * redownload, one channel, no speed cap), so nothing in this class can turn those on. The base
 * SplitStrategy throws from every method, so a strategy passed to setSplitStrategy has to be a
 * subclass that overrides all three.
 */
package com.nearme.thor.core.file;

public class DownloadConfig {

    private final int threadCount;
    private final long timeout;
    private final int retryCount;
    private final float minPercent; // 最小进度
    private final float maxPercent; // 最大进度
    private final int bufferSize;
    private final boolean debug;
    private final int maxBlockCount; // 最大任务数
    private final boolean checkNetwork;
    private final boolean resumable;
    private final boolean strictMode;
    private final SplitStrategy splitStrategy;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Reads the same field as getRetryCount; it is 0 unless the builder set a value.
     */
    public int getMaxRetryCount() {
        return retryCount;
    }

    /** Switching a block to another network link is not offered by this engine. */
    public boolean isNetworkSwitchEnabled() {
        return false;
    }

    /** A file already complete on disk is kept (not downloaded again). */
    public boolean isForceRedownload() {
        return false;
    }

    /** Several channels (CDN links) at once are not offered: one channel. */
    public boolean isMultiChannelEnabled() {
        return false;
    }

    public int getChannelCount() {
        return 1;
    }

    /**
     * Each config creates its own SpeedConfig with limit 0, and no builder setter changes it, so
     * getSpeedConfig reports no cap by the rule stated on SpeedConfig.
     */
    private final SpeedConfig speedConfig = new SpeedConfig(0);

    public SpeedConfig getSpeedConfig() {
        return speedConfig;
    }

    /**
     * Speed cap of one file in KB/s; 0 = no cap.
     */
    public static class SpeedConfig {
        private final int limitKb;

        public SpeedConfig(int limitKb) {
            this.limitKb = limitKb;
        }

        public int getLimitKb() {
            return limitKb;
        }
    }

    public int getThreadCount() {
        return threadCount;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public float getMaxPercent() {
        return maxPercent;
    }

    public float getMinPercent() {
        return minPercent;
    }

    public int getMaxBlockCount() {
        return maxBlockCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public SplitStrategy getSplitStrategy() {
        return splitStrategy;
    }

    public boolean isCheckNetwork() {
        return checkNetwork;
    }

    public boolean isResumable() {
        return resumable;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    /**
     * Runs only from Builder.build(), after maxBlockCount has been capped, so the stored value is
     * never above 50.
     */
    private DownloadConfig(Builder builder) {
        this.threadCount = builder.threadCount;
        this.minPercent = builder.minPercent;
        this.maxPercent = builder.maxPercent;
        this.retryCount = builder.retryCount;
        this.resumable = builder.resumable;
        this.maxBlockCount = builder.maxBlockCount;
        this.debug = builder.debug;
        this.checkNetwork = builder.checkNetwork;
        this.bufferSize = builder.bufferSize;
        this.strictMode = builder.strictMode;
        this.timeout = builder.timeout;
        this.splitStrategy = builder.splitStrategy;
    }

    public static final class Builder {

        /**
         * Defaults are minPercent 0.01, maxPercent Integer.MAX_VALUE as a float, 4 threads and 20
         * blocks. Every other field starts at Java's zero, false or null, so timeout, retries and
         * buffer size are 0 and splitStrategy is null unless set.
         */
        private float minPercent = 0.01f; // 最小进度
        private float maxPercent = Integer.MAX_VALUE; // 最大进度
        private int threadCount = 4;
        private int retryCount;
        private int maxBlockCount = 20;
        private boolean debug;
        private boolean checkNetwork;
        private boolean resumable;
        private int bufferSize;
        private boolean strictMode;
        private long timeout;
        private SplitStrategy splitStrategy;

        private Builder() {
        }

        public Builder setCheckNetwork(boolean checkNetwork) {
            this.checkNetwork = checkNetwork;
            return this;
        }

        public Builder setThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public DownloadConfig build() {
            // Only an upper cap applies: 80 becomes 50, while 20, 0 or a negative value pass
            // through unchanged. The cap is written back into the builder, so a later build from
            // the same builder also sees 50.
            if (maxBlockCount > 50) {
                maxBlockCount = 50;
            }
            return new DownloadConfig(this);
        }

        public Builder setResumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setMaxPercent(float maxPercent) {
            this.maxPercent = maxPercent;
            return this;
        }

        public Builder setMinPercent(float minPercent) {
            this.minPercent = minPercent;
            return this;
        }

        public Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        public Builder setMaxBlockCount(int maxBlockCount) {
            this.maxBlockCount = maxBlockCount;
            return this;
        }

        /**
         * setMaxCount and setRatio are aliases that forward to setMaxBlockCount and setMinPercent.
         */
        public Builder setMaxCount(int maxBlockCount) {
            return setMaxBlockCount(maxBlockCount);
        }

        public Builder setRatio(float ratio) {
            return setMinPercent(ratio);
        }

        /**
         * The float overload casts toward zero, so 8191.9f becomes 8191 and -0.5f becomes 0.
         */
        public Builder setBufferSize(float bufferSize) {
            return setBufferSize((int) bufferSize);
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setSplitStrategy(SplitStrategy strategy) {
            this.splitStrategy = strategy;
            return this;
        }
    }

    public static class SplitStrategy {

        // 需由子类覆盖
        public long getBlockSize() {
            throw null;
        }

        // 需由子类覆盖
        public FileRequest.Split getSplitMode() {
            throw null;
        }

        // 需由子类覆盖
        public int getThreadCount() {
            throw null;
        }
    }
}
