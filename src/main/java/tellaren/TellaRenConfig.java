/*
 * Holds the pieces a block download uses: the executor, HTTP stack, download config and engine,
 * logger, channel listener, and block steps and filters with their counts. These are assembled
 * through Builder and used to create BlockCall instances. Several getters are aliases:
 * getDispatcher and getLogger both return the Logger2, getListenerCounts and getChannelListener
 * both return the ChannelListener, and getCache returns the filter-count map. The descriptively
 * named Builder setters delegate to the older-named ones. The list and map setters add to earlier
 * input rather than replacing it.
 */
package tellaren;

import com.nearme.thor.core.api.connection.http.IHttpStack;
import com.nearme.thor.core.block.BlockCall;
import com.nearme.thor.core.block.BlockRequest;
import com.nearme.thor.core.file.DownloadConfig;
import com.nearme.thor.core.file.DownloadEngine;
import com.nearme.thor.core.file.FileDownloadTask;

import app.channel.ChannelListener;

import blockcall.BlockFilter;
import blockcall.BlockStep;

import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// store all configuration for TellaRen
public class TellaRenConfig {

    /**
     * The same ChannelListener is returned by both getListenerCounts and getChannelListener.
     */
    final ChannelListener dispatcher;

    /**
     * The logger may be null, and ConnectRecorder checks for that before writing.
     */
    final Logger2 cache;

    /**
     * save all the kind of block
     */
    final List<BlockStep> blockListeners;

    /**
     * save all the kind of block filter
     */
    final List<BlockFilter> downloadListeners;

    /**
     * save all the kind of block and the count
     */
    final Map<BlockStep, Integer> blockCounts;

    /**
     * Counts per filter; getCache exposes this map.
     */
    final Map<BlockFilter, Integer> listenerCounts;

    /**
     * There is no default here, so the executor stays null if the builder never set one.
     */
    final BlockExecutor executor;

    final IHttpStack httpStack;

    final DownloadConfig fileStore;

    final DownloadEngine fileCache;

    public BlockExecutor getExecutor() {
        return executor;
    }

    public Map<BlockFilter, Integer> getCache() {
        return listenerCounts;
    }

    public DownloadConfig getFileStore() {
        return fileStore;
    }

    public List<BlockStep> getBlockListeners() {
        return blockListeners;
    }

    public List<BlockFilter> getDownloadListeners() {
        return downloadListeners;
    }

    public DownloadEngine getFileCache() {
        return this.fileCache;
    }

    public IHttpStack getHttpStack() {
        return httpStack;
    }

    public Logger2 getDispatcher() {
        return cache;
    }

    public ChannelListener getListenerCounts() {
        return dispatcher;
    }

    public Logger2 getLogger() {
        return cache;
    }

    public DownloadConfig getConfig() {
        return fileStore;
    }

    public ChannelListener getChannelListener() {
        return dispatcher;
    }

    public DownloadEngine getEngine() {
        return fileCache;
    }

    /**
     * Each config has its own Statistics, created with the config.
     */
    private final Statistics statistics = new Statistics();

    public Statistics getStatistics() {
        return statistics;
    }

    /**
     * Connection outcomes of the block calls, written to the engine's log.
     */
    public class Statistics {
        private final ConnectRecorder connectRecorder = new ConnectRecorder();

        public ConnectRecorder getConnectRecorder() {
            return connectRecorder;
        }
    }

    public class ConnectRecorder {
        /**
         * A line is logged only when a logger was set. The error text is appended only when error
         * is non-null.
         */
        public void record(String tag, String csp, String apn, String ip, int resultCode, Exception error) {
            if (cache != null) {
                cache.w(tag, "connect # csp:" + csp + " apn:" + apn + " ip:" + ip + " code:" + resultCode
                        + (error != null ? " error:" + error : ""));
            }
        }
    }

    /**
     * create block call
     */
    public BlockCall newBlock(BlockRequest block, FileDownloadTask task) {
        // The call receives this config, so every block call made here shares its executor, logger
        // and engine.
        return new BlockCall(this, block, task);
    }

    /**
     * The lists and maps are the builder's own objects, not copies.
     */
    private TellaRenConfig(Builder builder) {
        this.executor = builder.executor;
        this.cache = builder.cache;
        this.httpStack = builder.httpStack;
        this.blockListeners = builder.blockListeners;
        this.downloadListeners = builder.downloadListeners;
        this.blockCounts = builder.blockCounts;
        this.listenerCounts = builder.listenerCounts;
        this.dispatcher = builder.dispatcher;
        this.fileStore = builder.fileStore;
        this.fileCache = builder.fileCache;
    }

    // builder
    public static final class Builder {

        private IHttpStack httpStack;
        private DownloadConfig fileStore;
        private ChannelListener dispatcher;
        private Logger2 cache;
        private List<BlockStep> blockListeners;
        private List<BlockFilter> downloadListeners;
        /**
         * These maps are final and created once per builder, so repeated add calls accumulate
         * entries.
         */
        private final Map<BlockStep, Integer> blockCounts;
        private final Map<BlockFilter, Integer> listenerCounts;
        private BlockExecutor executor;
        private DownloadEngine fileCache;

        public Builder() {
            blockListeners = new ArrayList<>();
            downloadListeners = new ArrayList<>();
            blockCounts = new HashMap<>();
            listenerCounts = new HashMap<>();
        }

        public Builder addBlockCounts(Map<BlockStep, Integer> blockCounts) {
            // HashMap.putAll throws NullPointerException on a null map. A key given again
            // overwrites its earlier count.
            this.blockCounts.putAll(blockCounts);
            return this;
        }

        public Builder addBlockListeners(List<BlockStep> blockListeners) {
            // ArrayList.addAll throws NullPointerException on a null list. Duplicates are kept.
            this.blockListeners.addAll(blockListeners);
            return this;
        }

        public Builder addListenerCounts(Map<BlockFilter, Integer> listenerCounts) {
            this.listenerCounts.putAll(listenerCounts);
            return this;
        }

        public Builder addDownloadListeners(List<BlockFilter> downloadListeners) {
            this.downloadListeners.addAll(downloadListeners);
            return this;
        }

        public Builder setLogger(Logger2 logger) {
            return setCache(logger);
        }

        public Builder setConfig(DownloadConfig config) {
            return setFileStore(config);
        }

        public Builder setChannelListener(ChannelListener listener) {
            return setDispatcher(listener);
        }

        /**
         * Despite its name, this appends to the steps already given.
         */
        public Builder setBlockSteps(List<BlockStep> steps) {
            return addBlockListeners(steps);
        }

        public Builder setBlockFilters(List<BlockFilter> filters) {
            return addDownloadListeners(filters);
        }

        /**
         * This merges into the counts map instead of replacing it.
         */
        public Builder setBlockStepOrder(Map<BlockStep, Integer> order) {
            return addBlockCounts(order);
        }

        public Builder setBlockFilterOrder(Map<BlockFilter, Integer> order) {
            return addListenerCounts(order);
        }

        public Builder setEngine(DownloadEngine engine) {
            return setFileCache(engine);
        }

        /**
         * The built config shares the builder's lists and maps, so adding through this builder
         * afterwards changes that config too.
         */
        public TellaRenConfig build() {
            return new TellaRenConfig(this);
        }

        public Builder setFileStore(DownloadConfig fileStore) {
            this.fileStore = fileStore;
            return this;
        }

        public Builder setExecutor(BlockExecutor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setFileCache(DownloadEngine fileCache) {
            this.fileCache = fileCache;
            return this;
        }

        public Builder setHttpStack(IHttpStack httpStack) {
            this.httpStack = httpStack;
            return this;
        }

        public Builder setCache(Logger2 cache) {
            this.cache = cache;
            return this;
        }

        public Builder setDispatcher(ChannelListener dispatcher) {
            this.dispatcher = dispatcher;
            return this;
        }
    }
}
