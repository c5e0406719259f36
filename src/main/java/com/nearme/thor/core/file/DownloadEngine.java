/*
 * Assembles a download engine from collaborators gathered by a Builder. build() fills defaults for
 * most unset parts, writes several of them into static holders, and requires a serializer. The
 * private constructor copies the builder's values into final fields, wraps the serializer in a
 * SerializingStorage, and finishes by building a TellaRenConfig that receives the block steps,
 * filters, their order maps and the engine itself. Callers create one FileCall per request through
 * createTask, and those calls reach the shared parts through the getters. The ThreadConfig and
 * SplitConfig instances are created once per engine.
 */
package com.nearme.thor.core.file;

import app.channel.ChannelListener;
import app.download.stream.ByteInfoPool;
import app.model.ConfigInfo;
import app.serial.Serializer;
import cache.MemoryCache;
import blockcall.BlockFilter;
import blockcall.BlockStep;
import tellaren.TellaRenConfig;
import tellaren.BlockExecutor;
import core.util.DefaultLogger;
import core.util.HttpUrlConnectionStack;
import core.util.LogManager;
import core.util.NetworkInfoHolder;
import core.util.NetworkUtil2;
import core.util.StatHelper;
import logging.Logger2;
import base.SerializingStorage;
import event.EventListener;
import app.download5.EventLogger;
import com.nearme.thor.core.api.connection.INetStateProvider;
import com.nearme.thor.core.api.connection.http.IHttpStack;
import com.nearme.thor.core.api.exception.ExceptionFormatter;
import network2.NetworkStatus;
import app.download.breakpoint.BreakpointStore;
import tempfile.Cache;
import tempfile.FileCache;
import app.download.interceptor.Interceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadEngine {

    /**
     * Always the TaskExecutor the Builder created, since the Builder has no setter for it, so each
     * engine has its own lazily created thread pool.
     */
    private final TaskExecutor taskExecutor;
    private final IHttpStack httpStack;
    private final ByteInfoPool taskQueue;
    private final DownloadConfig config;
    private final INetStateProvider netStateProvider;
    private final MemoryCache cache;
    private final EventLogger logger;
    private final NetworkStatus networkChecker;
    private final Cache connectionSelector;
    private final ChannelListener fileNamer;
    private final ExceptionFormatter exceptionHandler;
    private final Serializer serializer;
    private final Logger2 debugLogger;
    private final BreakpointStore jsonConverter;
    /**
     * These four collections are the Builder's own instances, which start empty and have no
     * Builder setters, so they reach TellaRenConfig empty unless someone fills them.
     */
    private final List<BlockStep> requestInterceptors;
    private final List<BlockFilter> responseInterceptors;
    private final Map<BlockStep, Integer> requestInterceptorOrder;
    private final Map<BlockFilter, Integer> responseInterceptorOrder;
    /**
     * Comes from the Builder's contexts list; getInterceptors hands out this same mutable list
     * rather than a copy.
     */
    private final List<Interceptor> interceptors;
    private final ConfigInfo taskScheduler;
    private final EventListener eventListener;
    /**
     * Built last in the constructor and shared by getTellaRenConfig and getRequestBuilder, which
     * both return this object.
     */
    private final TellaRenConfig requestBuilder;

    /**
     * Exposes the engine's executor so callers can submit work to its pool.
     */
    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    public TellaRenConfig getTellaRenConfig() {
        return requestBuilder;
    }

    public ByteInfoPool getByteInfoPool() {
        return taskQueue;
    }

    /**
     * An inner-class instance because ThreadConfig reads this engine's config field.
     */
    private final ThreadConfig threadConfig = new ThreadConfig();
    private final SplitConfig splitConfig = new SplitConfig();

    public ThreadConfig getThreadConfig() {
        return threadConfig;
    }

    public SplitConfig getSplitConfig() {
        return splitConfig;
    }

    /**
     * How many block calls a file runs at once: the request's own count, else the engine's.
     */
    public class ThreadConfig {
        /**
         * The count is picked in three steps: a positive request count wins, otherwise the engine
         * config's count is used, otherwise 1, and Math.max keeps the result at least 1. For
         * example, a request with 3 gives 3; a request with 0 and a config with 4 gives 4; a null
         * request and a null config give 1; a config returning -2 gives 1.
         */
        public int getThreadCount(FileRequest request) {
            int count = request != null ? request.getThreadCount() : 0;
            if (count <= 0) {
                count = config != null ? config.getThreadCount() : 1;
            }
            return Math.max(1, count);
        }
    }

    /**
     * Figures of the block-size estimate used when blocks are handed out while downloading.
     */
    public static class SplitConfig {
        /**
         * The SplitConfig values are fixed, hold no state, and are the same for every engine.
         */
        public float getStartFactor() {
            return 0.5f;
        }

        public int getMinCount() {
            return 1;
        }

        public float getDecayFactor() {
            return 0.5f;
        }
    }

    public TellaRenConfig getRequestBuilder() {
        return requestBuilder;
    }

    /**
     * Returns the same pool as getByteInfoPool.
     */
    public ByteInfoPool getTaskQueue() {
        return taskQueue;
    }

    public DownloadConfig getConfig() {
        return config;
    }

    public ExceptionFormatter getExceptionHandler() {
        return exceptionHandler;
    }

    public Cache getConnectionSelector() {
        return connectionSelector;
    }

    public Logger2 getDebugLogger() {
        return debugLogger;
    }

    public INetStateProvider getNetStateProvider() {
        return netStateProvider;
    }

    public BreakpointStore getJsonConverter() {
        return jsonConverter;
    }

    public EventLogger getLogger() {
        return logger;
    }

    public MemoryCache getCache() {
        return cache;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    /**
     * Each call makes a new FileCall bound to this engine; the engine keeps no reference to it.
     */
    public FileCall createTask(FileRequest request) {
        return new FileCall(this, request);
    }

    public static final class Builder {
        private Logger2 debugLogger;
        private IHttpStack httpStack;
        private ByteInfoPool taskQueue;
        private DownloadConfig config;
        private INetStateProvider netStateProvider;
        private MemoryCache cache;
        private EventLogger logger;
        private NetworkStatus networkChecker;
        private Cache connectionSelector;
        private ChannelListener fileNamer;
        private ConfigInfo taskScheduler;
        private EventListener eventListener;
        private ExceptionFormatter exceptionHandler;
        private Serializer serializer;
        /**
         * Becomes the engine's interceptors list; the name differs from the engine field it feeds.
         */
        private List<Interceptor> contexts = new ArrayList<>();
        private List<BlockStep> interceptors = new ArrayList<>();
        private List<BlockFilter> responseInterceptors = new ArrayList<>();
        private final Map<BlockStep, Integer> requestInterceptorOrder = new HashMap<BlockStep, Integer>();
        private final Map<BlockFilter, Integer> responseInterceptorOrder = new HashMap<BlockFilter, Integer>();
        /**
         * Created eagerly so that every built engine gets a TaskExecutor.
         */
        private TaskExecutor taskExecutor = new TaskExecutor();

        public Builder() {
        }

        public Builder setNetworkChecker(NetworkStatus networkChecker) {
            this.networkChecker = networkChecker;
            return this;
        }

        public Builder setNetStateProvider(INetStateProvider netStateProvider) {
            this.netStateProvider = netStateProvider;
            return this;
        }

        public Builder setFileNamer(ChannelListener fileNamer) {
            this.fileNamer = fileNamer;
            return this;
        }

        public Builder setSerializer(Serializer serializer) {
            this.serializer = serializer;
            return this;
        }

        public Builder setEventListener(EventListener eventListener) {
            this.eventListener = eventListener;
            return this;
        }

        public Builder setTaskScheduler(ConfigInfo taskScheduler) {
            this.taskScheduler = taskScheduler;
            return this;
        }

        /**
         * Defaults are filled in dependency order: debugLogger before taskQueue, which is given
         * debugLogger, and config before cache, which is created from config. Reordering these would
         * pass null into those constructors.
         */
        public DownloadEngine build() {
            if (debugLogger == null) {
                debugLogger = new DefaultLogger();
            }
            if (httpStack == null) {
                httpStack = new HttpUrlConnectionStack();
            }
            if (config == null) {
                // default size
                config = DownloadConfig.builder().setBufferSize(8192.0F).setMaxCount(100).setRatio(0.01F).build();
            }
            if (taskQueue == null) {
                taskQueue = new ByteInfoPool(debugLogger);
            }
            if (netStateProvider == null) {
                // The default provider reports UNKNOWN for every network type.
                netStateProvider = new INetStateProvider() {
                    @Override
                    public State getState(IHttpStack.NetworkType type) {
                        return State.UNKNOWN;
                    }
                };
            }
            if (cache == null) {
                cache = new MemoryCache(config);
            }
            if (logger == null) {

                // The default error logger discards every report.
                logger = new EventLogger() {
                    @Override
                    public void onDownloadError(String module, String event, String label,
                                  String eventId, int count, Exception exception) {

                    }
                };
            }
            if (networkChecker == null) {
                // The default checker reports the network as available in both methods.
                networkChecker = new NetworkStatus() {
                    @Override
                    public boolean isAvailable() {
                        return true;
                    }

                    @Override
                    public boolean isNetworkAvailable() {
                        return true;
                    }
                };
            }
            if (connectionSelector == null) {
                // The default connection selector is a FileCache.
                connectionSelector = new FileCache();
            }
            if (eventListener == null) {
                // The default event listener ignores all events.
                eventListener = new EventListener() {
                    @Override
                    public void onEvent(String module, String event,
                                        long count, Map<String, String> result) {
                    }
                };
            }

            // These holders are static, so each build() overwrites them process-wide, and the most
            // recently built engine's values apply to every reader. taskScheduler has no default,
            // so whatever was set, possibly null, is installed.
            NetworkUtil2.setNetworkChecker(networkChecker);
            LogManager.setLogger(debugLogger);
            NetworkInfoHolder.setNetworkInfo(taskScheduler);
            StatHelper.setStatListener(eventListener);

            // This check runs after the static holders are written, so a build that throws here
            // has already replaced them.
            if (this.serializer == null) {
                throw new IllegalStateException("serialize tool is null");
            }
            // The serializer is guaranteed non-null from this point, which the constructor relies
            // on when wrapping it.
            return new DownloadEngine(this);
        }

        public Builder setConfig(DownloadConfig config) {
            this.config = config;
            return this;
        }

        public Builder setExceptionHandler(ExceptionFormatter exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        public Builder setConnectionSelector(Cache connectionSelector) {
            this.connectionSelector = connectionSelector;
            return this;
        }

        public Builder setHttpStack(IHttpStack httpStack) {
            this.httpStack = httpStack;
            return this;
        }

        public Builder setDebugLogger(Logger2 debugLogger) {
            this.debugLogger = debugLogger;
            return this;
        }

    }

    /**
     * Copies references, not contents, so the collections are shared with the Builder that
     * produced this engine.
     */
    private DownloadEngine(Builder builder) {
        taskExecutor = builder.taskExecutor;
        debugLogger = builder.debugLogger;
        interceptors = builder.contexts;
        requestInterceptors = builder.interceptors;
        responseInterceptors = builder.responseInterceptors;
        requestInterceptorOrder = builder.requestInterceptorOrder;
        responseInterceptorOrder = builder.responseInterceptorOrder;
        httpStack = builder.httpStack;
        taskQueue = builder.taskQueue;
        config = builder.config;
        netStateProvider = builder.netStateProvider;
        cache = builder.cache;
        logger = builder.logger;
        networkChecker = builder.networkChecker;
        connectionSelector = builder.connectionSelector;
        fileNamer = builder.fileNamer;
        taskScheduler = builder.taskScheduler;
        eventListener = builder.eventListener;
        exceptionHandler = builder.exceptionHandler;
        serializer = builder.serializer;
        // The serializer is wrapped here rather than in build(), and the wrapper is exposed as
        // getJsonConverter.
        jsonConverter = new SerializingStorage(serializer);

        // Runs last because it passes this to TellaRenConfig; by this point every final field is
        // assigned, so the engine it receives already has all its collaborators.
        requestBuilder = new TellaRenConfig.Builder().setLogger(debugLogger).setHttpStack(httpStack).setExecutor(new BlockExecutor()).setConfig(config).setChannelListener(fileNamer).setBlockSteps(requestInterceptors)
                .setBlockFilters(responseInterceptors).setBlockStepOrder(requestInterceptorOrder)
                .setBlockFilterOrder(responseInterceptorOrder).setEngine(this).build();
    }
}
