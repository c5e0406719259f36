/*
 * Describes one file download: URL, target file, checksums, length, thread count, headers, split
 * settings, network channel, rate limiter and error handler. Builder.build() rejects a missing URL
 * or file and fills every other optional object with a default, so getters for headers, split
 * config, channel, listener, provider, limiter and error handler return non-null on a built
 * request. toBuilder copies a request so one setting, such as the URL, can change before
 * rebuilding. The network channel is resolved on each call: the provider's answer wins, else the
 * expected type, and the isDual/isMulti checks all go through that lookup. SplitConfig.Builder
 * normalises the split mode from block size and diff blocks.
 */
package com.nearme.thor.core.file;

import app.download5.NetChannelProvider;
import com.nearme.thor.core.api.connection.NetChannelType;
import com.nearme.thor.core.api.exception.MessageTransformer;
import com.nearme.thor.core.api.increment.FileBlock;
import app.util.StringUtils;
import defaults.DefaultDownloadListener;
import defaults.DefaultMessageTransformer;
import app.download.limit.RateLimiter;
import app.download.listener.DownloadListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FileRequest {

    private final String id;
    private final long totalLength;    // 文件长度
    private final String url;       // 下载url
    private final String preMd5;    // 下载前文件Md5校验
    private final String md5;       // 下载后文件Md5校验
    private final int threadCount;  // 下载线程个数
    private final boolean deleteTmpFile;  // 是否删除tmp文件
    private final File file;        // 下载文件路径
    private final NetChannelType expectNetChannelType; // 下载配置自定义网络类型
    private final Map<String, String> headers; // 下载配置自定义请求头
    private final DownloadListener interceptor; // 下载过程干预
    private final SplitConfig splitConfig; // 下载分片配置
    private final MessageTransformer errorHandler; // 错误处理
    private final String sessionId;
    private final NetChannelProvider netChannelProvider;
    private final RateLimiter rateLimiter;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies every setting into a new builder, so build() runs again on the copy and re-applies
     * its defaults. retryType is not carried over because a request does not store it.
     */
    public static Builder toBuilder(FileRequest re) {
        Builder builder = new Builder();
        builder.setId(re.getId());
        builder.setUrl(re.getUrl());
        builder.setPreMd5(re.getPreMd5());
        builder.setMd5(re.getMd5());
        builder.setTotalLength(re.getTotalLength());
        builder.setFile(re.getFile());
        builder.setHeaders(re.getHeaders());
        builder.setExpectNetChannelType(re.getNetChannelType());
        builder.setThreadCount(re.getThreadCount());
        builder.setErrorHandler(re.getErrorHandler());
        builder.setInterceptor(re.getInterceptor());
        builder.setDeleteTmpFile(re.isDeleteTmpFile());
        builder.setExtra(re.getExtra());
        builder.setSplitConfig(re.splitConfig);
        builder.setNetChannelProvider(re.netChannelProvider);
        builder.setRateLimiter(re.rateLimiter);
        builder.setSessionId(re.sessionId);
        return builder;
    }

    /**
     * splitConfig is never null after build(). The flag is true exactly when SplitConfig.build()
     * saw a non-empty fileBlocks list.
     */
    public boolean isIncrement() {
        // 是增量传输
        return this.splitConfig.increment;
    }

    /**
     * The default provider returns null, so unless a caller supplies one the expected type is
     * used; a provider answering DUAL_WIFI overrides an expected DEFAULT.
     */
    public NetChannelType getNetChannelType() {
        if (netChannelProvider != null) {
            NetChannelType p = netChannelProvider.getNetChannelType();
            if (p != null) {
                return p;
            }
        }
        return expectNetChannelType;
    }

    public File getFile() {
        return file;
    }

    public List<FileBlock> getFileBlocks() {
        return splitConfig.fileBlocks;
    }

    public long getFixedBlockSize() {
        return splitConfig.getFixedBlockSize();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getId() {
        return id;
    }

    public RateLimiter getRateLimiter() {
        return rateLimiter;
    }

    public String getMd5() {
        return md5;
    }


    public String getPreMd5() {
        return preMd5;
    }

    public DownloadListener getInterceptor() {
        return interceptor;
    }

    /**
     * getFailureHandler and getMessageTransformer are aliases for getInterceptor and
     * getErrorHandler.
     */
    public DownloadListener getFailureHandler() {
        return getInterceptor();
    }

    public MessageTransformer getMessageTransformer() {
        return getErrorHandler();
    }

    public MessageTransformer getErrorHandler() {
        return errorHandler;
    }

    /**
     * No extra data is kept: this returns null, and Builder.setExtra ignores its argument.
     */
    public RequestExtra getExtra() {
        return null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Split getSplitMode() {
        return splitConfig.splitMode;
    }

    public SplitConfig getSplitConfig() {
        return splitConfig;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDeleteTmpFile() {
        return deleteTmpFile;
    }

    public boolean isDualCell() {
        return getNetChannelType() == NetChannelType.DUAL_CELL;
    }

    @Override
    public String toString() {
        return "FileRequest{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", preMd5='" + preMd5 + '\'' +
                ", md5='" + md5 + '\'' +
                ", totalLength=" + totalLength +
                ", expectNetChannelType=" + expectNetChannelType +
                ", threadCount=" + threadCount +
                ", deleteTmpFile=" + deleteTmpFile +
                ", splitConfig=" + splitConfig +
                ", sessionID=" + sessionId +
                '}';
    }

    public boolean isDualCellDualWifi() {
        return getNetChannelType() == NetChannelType.DUAL_CELL_DUAL_WIFI;
    }

    public boolean isDualCellWifi() {
        return getNetChannelType() == NetChannelType.DUAL_CELL_WIFI;
    }

    public boolean isDualNet() {
        return getNetChannelType() == NetChannelType.DUAL_NET;
    }

    public boolean isDualWifi() {
        return getNetChannelType() == NetChannelType.DUAL_WIFI;
    }

    /**
     * True for any of the six multi-link types; DEFAULT and any other type give false.
     */
    public boolean isMultiNet() {
        return isDualNet() || isDualWifi() || isTrebleNet() || isDualCell() || isDualCellWifi() || isDualCellDualWifi();
    }

    public boolean isTrebleNet() {
        return getNetChannelType() == NetChannelType.TREBLE_NET;
    }

    private FileRequest(Builder builder) {
        this.id = builder.id;
        this.url = builder.url;
        this.preMd5 = builder.preMd5;
        this.md5 = builder.md5;
        this.totalLength = builder.totalLength;
        this.file = builder.file;
        this.headers = builder.headers;
        this.expectNetChannelType = builder.expectNetChannelType;
        this.threadCount = builder.threadCount;
        this.errorHandler = builder.errorHandler;
        this.deleteTmpFile = builder.deleteTmpFile;
        this.splitConfig = builder.splitConfig;
        this.interceptor = builder.interceptor;
        this.netChannelProvider = builder.netChannelProvider;
        this.rateLimiter = builder.rateLimiter;
        this.sessionId = builder.sessionId;
    }

    /**
     * 模式
     */
    public enum Split {
        FIXED_SIZE("fixed_size"),// 块大小固定
        FIX_BY_THREAD("fix_by_thread"),
        FULL_THREAD_DYNAMIC("full_thread_dynamic"),
        INCREMENT("increment"); // 增量文件传输

        /**
         * Holds the lowercase name; obtain matches against string literals, not against this
         * field.
         */
        String mode;

        Split(String mode) {
            this.mode = mode;
        }

        /**
         * An empty value, or any string other than the four exact lowercase names, gives
         * FIX_BY_THREAD; matching is case-sensitive, so "Fixed_Size" also gives FIX_BY_THREAD.
         */
        public static Split obtain(String value) {
            if (StringUtils.isEmpty(value)) {
                return FIX_BY_THREAD;
            }
            switch (value) {
                case "fixed_size":
                    return FIXED_SIZE;
                case "fix_by_thread":
                    return FIX_BY_THREAD;
                case "increment":
                    return INCREMENT;
                case "full_thread_dynamic":
                    return FULL_THREAD_DYNAMIC;
                default:
                    return FIX_BY_THREAD;
            }
        }
    }

    public static class RequestExtra {
    }

    public static class SplitConfig {

        private final Split splitMode;   // 分片模式
        /**
         * Defaults to 0 when the builder does not set it; this is separate from FileRequest's own
         * threadCount.
         */
        private final int threadCount;      // 任务数
        private final long fixedBlockSize; // 文件块大小
        private final boolean increment;
        private final List<FileBlock> fileBlocks; // 文件差分更新的描述块信息


        /**
         * Same result build() applies when no split config is given.
         */
        public static SplitConfig defaultConfig() {
            return SplitConfig.newBuilder().setSplitMode(Split.FIX_BY_THREAD).build();
        }

        public static SplitConfig.Builder newBuilder() {
            return new SplitConfig.Builder();
        }

        public long getFixedBlockSize() {
            return fixedBlockSize;
        }

        public int getThreadCount() {
            return threadCount;
        }

        @Override
        public String toString() {
            return "SplitConfig{" +
                    "splitMode=" + splitMode +
                    ", threadCount=" + threadCount +
                    ", fixedBlockSize=" + fixedBlockSize +
                    ", increment=" + increment +
                    '}';
        }

        private SplitConfig(SplitConfig.Builder builder) {
            this.splitMode = builder.splitMode;
            this.fixedBlockSize = builder.fixedBlockSize;
            this.fileBlocks = builder.fileBlocks;
            this.increment = builder.increment;
            this.threadCount = builder.threadCount;
        }

        public static final class Builder {

            private Split splitMode = Split.FIX_BY_THREAD;
            private long fixedBlockSize;
            private List<FileBlock> fileBlocks;
            private boolean increment;
            private int threadCount;

            private Builder() {
            }

            public Builder setFileBlocks(List<FileBlock> fileBlocks) {
                this.fileBlocks = fileBlocks;
                return this;
            }

            public Builder setSplitMode(Split splitMode) {
                this.splitMode = splitMode;
                return this;
            }

            public Builder setThreadCount(int threadCount) {
                this.threadCount = threadCount;
                return this;
            }

            public Builder setFixedBlockSize(long fixedBlockSize) {
                this.fixedBlockSize = fixedBlockSize;
                return this;
            }

            /**
             * The order of steps decides the result. A size of at least 4194304 (4 × 1024 × 1024)
             * forces FIXED_SIZE, and FIXED_SIZE then lifts a smaller size to 4194304. A 1 MiB size
             * with FIX_BY_THREAD stays 1 MiB in that mode. A non-empty block list finally
             * overrides the mode: 8 MiB plus three blocks yields INCREMENT with 8 MiB kept and
             * increment true.
             */
            public SplitConfig build() {
                // 4M
                if (fixedBlockSize >= 4194304L) {
                    splitMode = Split.FIXED_SIZE;
                }

                //保证固定块大小不低于4M
                if (splitMode == Split.FIXED_SIZE) {
                    if (fixedBlockSize < 4194304L) {
                        fixedBlockSize = 4194304L;
                    }
                }

                if (increment) {
                    if (fileBlocks == null || fileBlocks.isEmpty()) {
                        throw new IllegalStateException("fileBlocks must not null");
                    }
                }

                // 有差分块时切换为增量模式
                if (fileBlocks != null && !fileBlocks.isEmpty()) {
                    increment = true;
                    splitMode = Split.INCREMENT;
                }
                return new SplitConfig(this);
            }
        }
    }

    public static final class Builder {

        private String id;                // 下载内部uniqueId
        private String url;                // 下载地址
        private String preMd5;        // 下载前用的md5检测完整性,可选
        private String md5;    // 下载后用的md5检测完整性,可选
        private long totalLength;       // 文件大小，单位字节数
        private File file;               // 文件存放目录+文件名
        private Map<String, String> headers;          // 请求头
        /**
         * Starts as DEFAULT, and build() restores DEFAULT if it was set to null.
         */
        private NetChannelType expectNetChannelType = NetChannelType.DEFAULT; // 期望的网络配置
        private int threadCount;        // 启动几个任务下载该文件
        private MessageTransformer errorHandler; // 错误处理
        /**
         * Defaults to true, unlike the other flags, which start false.
         */
        private boolean deleteTmpFile = true;    // 是否删除tmp文件
        private DownloadListener interceptor;    // 过程干预
        private String sessionId;
        private NetChannelProvider netChannelProvider;
        private RateLimiter rateLimiter;
        private SplitConfig splitConfig;
        private int retryType;

        private Builder() {
        }

        public Builder setNetChannelProvider(NetChannelProvider netChannelProvider) {
            this.netChannelProvider = netChannelProvider;
            return this;
        }

        public Builder setSplitConfig(SplitConfig splitConfig) {
            this.splitConfig = splitConfig;
            return this;
        }

        public Builder setDeleteTmpFile(boolean deleteTmpFile) {
            this.deleteTmpFile = deleteTmpFile;
            return this;
        }

        public Builder setExpectNetChannelType(NetChannelType expectNetChannelType) {
            this.expectNetChannelType = expectNetChannelType;
            return this;
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setRateLimiter(RateLimiter rateLimiter) {
            this.rateLimiter = rateLimiter;
            return this;
        }

        public Builder setMd5(String cloudMd5) {
            this.md5 = cloudMd5;
            return this;
        }

        public Builder setPreMd5(String filePreMd5) {
            this.preMd5 = filePreMd5;
            return this;
        }

        public Builder setErrorHandler(MessageTransformer errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        public Builder setInterceptor(DownloadListener interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder setExtra(RequestExtra extra) {
            return this;
        }

        /**
         * Why this request is sent again (1: another URL after failures); kept for the log.
         */
        public Builder setRetryType(int retryType) {
            this.retryType = retryType;
            return this;
        }

        public Builder setSessionId(String mSessionId) {
            this.sessionId = mSessionId;
            return this;
        }

        public Builder setThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public Builder setTotalLength(long totalLength) {
            this.totalLength = totalLength;
            return this;
        }

        /**
         * url and replaceUrl are aliases for setUrl, and md5 is an alias for setMd5.
         */
        public Builder url(String url) {
            return setUrl(url);
        }

        public Builder replaceUrl(String url) {
            return setUrl(url);
        }

        public Builder md5(String md5) {
            return setMd5(md5);
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Throws IllegalStateException when the URL or file is null; every other missing object
         * gets a default, so a caller only needs those two.
         */
        public FileRequest build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            if (file == null) {
                throw new IllegalStateException("file == null");
            }
            // 默认header
            if (headers == null) {
                headers = new HashMap<>();
            }

            // Always writes a "sid" entry, mapped to null when no session id was set. A
            // caller-supplied map is written into directly rather than copied, so it has to accept
            // put.
            headers.put("sid", sessionId);

            // 默认分片配置
            if (splitConfig == null) {
                splitConfig = SplitConfig.newBuilder().setSplitMode(Split.FIX_BY_THREAD).build();
            }

            // 默认网络类型
            if (expectNetChannelType == null) {
                expectNetChannelType = NetChannelType.DEFAULT;
            }

            // 默认拦截器
            if (interceptor == null) {
                interceptor = new DefaultDownloadListener();
            }

            // 默认net channel provider
            if (netChannelProvider == null) {
                // Answers null, which makes getNetChannelType fall back to the expected type.
                netChannelProvider = new NetChannelProvider() {
                    @Override
                    public NetChannelType getNetChannelType() {
                        return null;
                    }
                };
            }


            // 默认限速器
            if (rateLimiter == null) {
                // Reports a limit of 0 when no rate limiter is supplied.
                rateLimiter = new RateLimiter() {
                    @Override
                    public int getLimit() {
                        return 0;
                    }
                };
            }

            // 默认错误处理
            if (errorHandler == null) {
                errorHandler = new DefaultMessageTransformer();
            }
            return new FileRequest(this);
        }
    }
}
