/*
 * Holds the settings a download client applies to its tasks, built once through
 * RequestConfigBuilder and read afterwards through getters. The builder's private constructor
 * already creates a network condition and a power-or-charging condition through ConditionFactory
 * with a shared single-thread executor, and it turns on queued, resumable and autoStart. Because
 * those conditions are created from AppContext.getContext, newBuilder should be called after
 * ComponentInjector.inject has set that context.
 */
package task.download;

import com.nearme.thor.core.api.connection.INetStateProvider;
import com.nearme.thor.core.api.connection.http.IHttpStack;

import condition.Condition;
import factory.ConditionFactory;
import monitor.ConnectionMonitor;
import thor.util.AppContext;
import thor.util.FallbackSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局配置
 */
public class RequestConfig {

    private final long cacheSize;
    private final int requestTimeout;
    private final int priority;
    private final int maxRetry;
    private final float minSpeed;
    private final float maxSpeed;
    private final int threadCount;
    private final IHttpStack httpStack;
    private final INetStateProvider netStateProvider;
    private final ConnectionMonitor stateCallback;
    /**
     * This is the builder's own list holding the two default conditions; getConditions returns it
     * directly, so changes made through it affect this config.
     */
    private final List<Condition> conditions;
    private final Map<String, Object> extras;
    /**
     * retryEnabled and maxRetry are stored separately, and this class does not link one to the
     * other.
     */
    private final boolean retryEnabled;
    private final boolean queued;
    private final boolean resumable;
    private final boolean autoStart;
    private final boolean background;
    private final boolean reserved;
    /**
     * getTaskName, getDownloadDir and getSaveDir all return this value, so changing the name moves
     * both folders.
     */
    private final String taskName;
    private final boolean deleteTmpFile;
    /**
     * Not final, but the builder fields it and progress are copied from have no setters, so a
     * built config starts with 0 for both.
     */
    private long elapsedTime;
    private int progress;

    /**
     * Each call makes a fresh builder, which creates its own executor and conditions.
     */
    public static RequestConfigBuilder newBuilder() {
        return new RequestConfigBuilder();
    }

    public int getThreadCount() {
        return threadCount;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getTaskName() {
        return taskName;
    }

    /** Folder the downloads of this client go to when a request names none: the task name. */
    public String getDownloadDir() {
        return taskName;
    }

    /** Folder of the client's own records (task snapshots): the task name. */
    public String getSaveDir() {
        return taskName;
    }

    public boolean isDeleteTmpFile() {
        return deleteTmpFile;
    }

    public IHttpStack getHttpStack() {
        return httpStack;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public FallbackSource getFallback() {
        return null;
    }

    public INetStateProvider getNetStateProvider() {
        return netStateProvider;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public int getProgress() {
        return progress;
    }

    public int getPriority() {
        return priority;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public boolean isQueued() {
        return queued;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public boolean isResumable() {
        return resumable;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isReserved() {
        return reserved;
    }

    /**
     * conditions and extras are copied as references, not contents, so the config and its builder
     * share those objects.
     */
    private RequestConfig(RequestConfigBuilder builder) {
        this.threadCount = builder.threadCount;
        this.minSpeed = builder.minSpeed;
        this.maxSpeed = builder.maxSpeed;
        this.maxRetry = builder.maxRetry;
        this.retryEnabled = builder.retryEnabled;
        this.priority = builder.priority;
        this.reserved = builder.reserved;
        this.autoStart = builder.autoStart;
        this.requestTimeout = builder.requestTimeout;
        this.background = builder.background;
        this.taskName = builder.taskName;
        this.deleteTmpFile = builder.deleteTmpFile;
        this.httpStack = builder.httpStack;
        this.netStateProvider = builder.netStateProvider;
        this.stateCallback = builder.stateCallback;
        this.conditions = builder.conditions;
        this.extras = builder.extras;
        this.queued = builder.queued;
        this.resumable = builder.resumable;
        this.cacheSize = builder.cacheSize;
        this.elapsedTime = builder.elapsedTime;
        this.progress = builder.progress;
    }

    public static final class RequestConfigBuilder {
        /**
         * Fields not assigned here or in the constructor keep Java defaults: requestTimeout,
         * priority and maxRetry stay 0, while retryEnabled, background and reserved stay false.
         */
        private long cacheSize;
        private int requestTimeout;
        private int priority;
        private int maxRetry;
        private float minSpeed = 0.01f;
        private float maxSpeed = 2.1474836E9f;
        private int threadCount = 4;
        /**
         * httpStack, netStateProvider, stateCallback and extras have no setters in this builder,
         * so every built config carries null for them.
         */
        private IHttpStack httpStack;
        private INetStateProvider netStateProvider;
        private ConnectionMonitor stateCallback;
        /**
         * Starts empty; the constructor then adds the two default conditions.
         */
        private List<Condition> conditions = new ArrayList<>();
        private Map<String, Object> extras;
        private boolean retryEnabled;
        private boolean queued;
        private boolean resumable;
        private boolean autoStart;
        private boolean background;
        private boolean reserved;
        private boolean cacheEnabled;
        private boolean deleteTmpFile;
        private String taskName;
        private long elapsedTime;
        private int progress;

        public RequestConfigBuilder setTaskName(String taskName) {
            this.taskName = taskName;
            return this;
        }

        public RequestConfigBuilder setQueued(boolean queued) {
            this.queued = queued;
            return this;
        }

        public RequestConfigBuilder setReserved(boolean reserved) {
            this.reserved = reserved;
            return this;
        }

        public RequestConfigBuilder setMaxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        public RequestConfigBuilder setMaxSpeed(float maxSpeed) {
            this.maxSpeed = maxSpeed;
            return this;
        }

        public RequestConfigBuilder setMinSpeed(float minSpeed) {
            this.minSpeed = minSpeed;
            return this;
        }

        public RequestConfigBuilder setBackground(boolean background) {
            this.background = background;
            return this;
        }

        public RequestConfigBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public RequestConfigBuilder setRequestTimeout(int requestTimeout) {
            this.requestTimeout = requestTimeout;
            return this;
        }

        public RequestConfigBuilder setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        public RequestConfigBuilder setThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        /**
         * No checks are made; the config takes whatever the setters stored.
         */
        public RequestConfig build() {
            return new RequestConfig(this);
        }

        public RequestConfigBuilder setDeleteTmpFile(boolean deleteTmpFile) {
            this.deleteTmpFile = deleteTmpFile;
            return this;
        }

        public RequestConfigBuilder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public RequestConfigBuilder setRetryEnabled(boolean retryEnabled) {
            this.retryEnabled = retryEnabled;
            return this;
        }

        /**
         * Private, so newBuilder is the only way to get a builder. One single-thread executor is
         * created per builder and passed to both conditions.
         */
        private RequestConfigBuilder() {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            // Conditions are created by name, so the list holds the network condition first and
            // the power condition second.
            conditions.add(ConditionFactory.getInstance(AppContext.getContext()).create("NetworkCondition", executorService));
            conditions
                .add(ConditionFactory.getInstance(AppContext.getContext()).create("PowerEngoughOrInChargeCondition", executorService));
            // These three are true only because they are set here; their field declarations alone
            // would leave them false.
            this.queued = true;
            this.resumable = true;
            this.autoStart = true;
            // 10 * 1024 * 1024 = 10485760, computed as an int and widened to long, well within int
            // range.
            this.cacheSize = (10 * 1024 * 1024);
        }
    }
}
