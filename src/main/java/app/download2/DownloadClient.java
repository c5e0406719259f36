/*
 * Owns the download tasks and the engine queue they run on, and must be given a config once,
 * through withConfig, before tasks can be created. withConfig stores the config, and init then
 * builds the engine manager with settings mapped from it, a callback looper thread, the registered
 * extensions and the AutoDownloadHandler. Tasks live in a concurrent map keyed by id, while
 * separate running and waiting id lists record queue state for the auto-download pass. Concurrency
 * changes, and error reports raised on the main thread, are handed to a single worker thread, so
 * they run in the order they were submitted.
 */
package app.download2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import thor.util.DownloadLogUtil;
import thor.util.Logger2;
import thor.util.ThreadUtil;
import thor.util.AppContext;
import thor.util.InstanceHolder;
import thor.util.NetworkUtil2;
import thor.util.EventReporter;
import thor.util.ExceptionCodes;

import com.nearme.thor.core.file.DownloadConfig;
import com.nearme.thor.core.file.DownloadEngine;

import app.storage.StorageUtils;
import storage.FileUtils;
import app.model.ConfigInfo;
import event.EventListener;
import network2.NetworkStatus;
import app.percent.DownloadRecord;
import download.api.DownloadManager;
import download.api.DownloadManagerFactory;
import download.api.DownloadOrderRule;
import engine.EngineSettings;
import logging.DownloadLogAdapter;
import app.processor.ProcessorDispatcher;
import app.processor.ProcessorWorker;
import task.download.RequestConfig;
import task.download.DownloadRequest;
import task.download.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * support auto download,with config
 */
public class DownloadClient implements TaskManager {
    // 同时下载的最大任务数
    private int maxDownloadCount = 2;

    // 下载回调
    private Handler handler;

    // 下载配置
    private RequestConfig downloadConfig;

    /**
     * Looper of the callback HandlerThread made in init; it stays null before init, and post, the
     * extensions and AutoDownloadHandler all depend on it.
     */
    private Looper looper;

    private final ProcessorDispatcher taskManager = new ProcessorDispatcher();

    /**
     * Holds every task made by createTask, keyed by request id; getRunningTasks hands out this
     * live map itself.
     */
    private final ConcurrentHashMap<String, task.download.DownloadTask> taskMap = new ConcurrentHashMap<>();

    /**
     * Copy-on-write lists let the auto-download pass iterate while other threads add or remove
     * ids; addRunningId and addWaitingId skip ids that are already present.
     */
    private final List<String> runningIds = new CopyOnWriteArrayList<>();

    private final List<String> waitingIds = new CopyOnWriteArrayList<>();

    /**
     * Stays null until init; setConcurrency checks it before it schedules any change.
     */
    private DownloadManager taskQueue = null;

    private boolean initialized = false;

    /**
     * A single thread, so every runOnWorker job runs one at a time, in the order it was submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(DownloadClient::newWorkerThread);

    /**
     * getTaskMap returns this map for callers to fill; entries present when init runs are started
     * on the callback looper.
     */
    private final HashMap<String, ProcessorWorker> extensionMap = new HashMap<>();

    private AutoDownloadHandler autoDownloader;

    private TaskManager.ErrorCallback errorListener;

    private static Thread newWorkerThread(Runnable runnable) {
        return new Thread(runnable, "Thread-DownloadWork");
    }

    private void notifyError(Exception e, String from) {
        errorListener.onError(e, from);
    }

    /**
     * On the main thread the error callback is moved to the worker thread; on any other thread it
     * is called directly. Without a listener the exception is only logged.
     */
    public void onModuleException(Exception e, String extra) {
        DownloadLogUtil.logWarn("DownloadClient", "onDownloadModuleExceptionHappened#" + e.getMessage());
        if (errorListener != null) {
            if (ThreadUtil.isMainThread()) {
                runOnWorker(() -> DownloadClient.this.notifyError(e, extra));
            } else {
                errorListener.onError(e, extra);
            }
        }
    }

    public void runOnWorker(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * 设置同时下载的最大任务数
     */
    private void applyMaxDownloadCount(int n) {
        // Values below 1 are ignored, leaving both the stored count and the queue limit unchanged.
        if (n < 1) {
            // do nothing;
            return;
        }
        try {
            // The stored count is updated even when lowering the queue limit is put off below, so
            // the setConcurrency(maxDownloadCount) call in getTask can try it again later.
            maxDownloadCount = n;
            if (n == taskQueue.getMaxNumber()) {
                return;
            }
            // Lowering the limit below the active count scans the first min(current max, task
            // count) queued tasks and collects those not yet started.
            if (n < taskQueue.getMaxNumber() && n < taskQueue.getActiveCount()) {
                List<download.api.DownloadTask> taskList = taskQueue.getTasks();
                List<String> canNotStopTasks = new ArrayList<>();
                for (int i = 0; i < Math.min(taskQueue.getMaxNumber(), taskList.size()); i++) {
                    String id = taskList.get(i).getId();
                    if (!getTask2(id).isStarted()) {
                        canNotStopTasks.add(id);
                    }
                }
                // With more unstarted tasks than the new limit, the change is put off: going from
                // 3 to 1 with 2 unstarted tasks among the first 3 logs and returns, so the queue
                // stays at 3. Otherwise each unstarted task gets a DownloadOrderRule(0, true)
                // listener before the limit is lowered.
                if (canNotStopTasks.size() > n) {
                    //再等待
                    Logger2.logWarn("DownloadClient", "setMaxDownloadCount later,canNotStopTasks:"
                            + canNotStopTasks + "#" + n);
                    return;
                } else if (canNotStopTasks.size() > 0) {
                    for (int i = 0; i < canNotStopTasks.size(); i++) {
                        getTask2(canNotStopTasks.get(i))
                                .addListener(new DownloadOrderRule(0, true));
                    }
                }
            }
            taskQueue.setMaxNumber(n);
        } catch (Throwable e) {
            Logger2.logWarn("DownloadClient", "setMaxDownloadCount failed:" + e.getMessage());
        }
    }

    private void checkConfigured() {
        if (downloadConfig == null) {
            //抛出异常
            throw new IllegalStateException("DownloadConfig is not initial,please setDownloadConfig first");
        }
    }

    /**
     * 应用附加的条件
     */
    private void applyConfigExtras(DownloadTask task) {
        // Config extras act as defaults: a name is copied into the task params only when the
        // params lack a condition of that name, so values from the request win.
        if (task != null && getConfig() != null && getConfig().getExtras() != null) {
            Map<String, Object> extras = getConfig().getExtras();
            for (String name : extras.keySet()) {
                if (!task.getParams().hasCondition(name)) {
                    task.putParam(name, extras.get(name));
                }
            }
        }
    }

    /**
     * 初始化extension
     *
     * @param processor extension
     */
    private void initExtension(ProcessorWorker processor) {
        // Starts the extension on the callback looper with the current config, so init must have
        // created the looper first.
        if (processor != null) {
            processor.startOnLooper(getLooper(), getConfig());
            processor.setCallback(this);
        }
    }

    private void configureEngine(DownloadEngine.Builder builder) {
        Logger2.logWarn("DownloadClient", "start init engine");
        downloadConfig.getFallback();
        // Maps config fields onto the engine. The max block count falls back to 20 when priority
        // is 0 or below. The cache size is capped at Integer.MAX_VALUE before the int cast, so
        // 3000000000 becomes 2147483647 instead of wrapping to a negative value.
        builder.setHttpStack(downloadConfig.getHttpStack())
                .setNetStateProvider(downloadConfig.getNetStateProvider())
                .setConfig(DownloadConfig
                        .newBuilder()
                        .setResumable(downloadConfig.isResumable())
                        .setCheckNetwork(downloadConfig.isQueued())
                        .setThreadCount(downloadConfig.getThreadCount())
                        .setStrictMode(downloadConfig.isReserved())
                        .setRetryCount(downloadConfig.getMaxRetry())
                        .setMaxPercent(downloadConfig.getMaxSpeed())
                        .setMinPercent(downloadConfig.getMinSpeed())
                        .setMaxBlockCount(downloadConfig.getPriority() > 0 ? downloadConfig.getPriority() : 20)
                        .setTimeout(downloadConfig.getRequestTimeout())
                        .setBufferSize((int) Math.min(downloadConfig.getCacheSize(), Integer.MAX_VALUE))
                        .setSplitStrategy(null).build())
                .setNetworkChecker(new NetworkStatus() {
                    @Override
                    public boolean isAvailable() {
                        // Both network checks ask NetworkUtil2 on every call instead of storing a
                        // result.
                        return NetworkUtil2.isAvailable();
                    }

                    @Override
                    public boolean isNetworkAvailable() {
                        return NetworkUtil2.isNetworkAvailable();
                    }
                })
                .setEventListener(new EventListener() {
                    @Override
                    public void onEvent(String eventId, String path, long costTime, Map<String, String> data) {
                        EventReporter.reportEvent(eventId, path, costTime, data);
                    }
                })
                .setExceptionHandler(new com.nearme.thor.core.api.exception.ExceptionFormatter() {
                    @Override
                    public String format(Exception e) {
                        return ExceptionCodes.getErrorCode(e);
                    }
                })
                .setTaskScheduler(new ConfigInfo() {
                    @Override
                    public long getTimeout() {
                        // Each value is read from StorageUtils on every call, so changes there
                        // reach the engine without rebuilding it.
                        return StorageUtils.getTimeout();
                    }

                    @Override
                    public boolean isEnabled() {
                        return StorageUtils.isEnabled(AppContext.getContext());
                    }

                    @Override
                    public boolean isSecure() {
                        return StorageUtils.isSecure(AppContext.getContext());
                    }

                    @Override
                    public String getToken() {
                        return StorageUtils.getToken();
                    }
                }).setDebugLogger((new DownloadLogAdapter(FileUtils.resolve(downloadConfig.getTaskName()),
                new DownloadRecord() {
                    // Forwards the engine's debug, info and warn lines to Logger2 at the same
                    // level.
                    @Override
                    public void d(@NonNull String tag, @NonNull String msg) {
                        Logger2.logDebug(tag, msg);
                    }

                    @Override
                    public void i(@NonNull String tag, @NonNull String msg) {
                        Logger2.logInfo(tag, msg);
                    }

                    @Override
                    public void w(@NonNull String tag, @NonNull String msg) {
                        Logger2.logWarn(tag, msg);
                    }
                })))
                .setSerializer(InstanceHolder.getInstance());
    }

    private void init() {
        // Repeated calls only log; withConfig already refuses a second config, so init runs its
        // body once.
        if (initialized) {
            Logger2.logWarn("DownloadClient", "already init");
            return;
        }
        //需要初始化
        checkConfigured();

        EngineSettings.INSTANCE.setElapsedTime(downloadConfig.getElapsedTime());
        EngineSettings.INSTANCE.setProgress(downloadConfig.getProgress());

        // configureEngine is passed as a method reference and reads downloadConfig, which
        // checkConfigured has just made sure is set.
        taskQueue = DownloadManagerFactory.INSTANCE.createManager(2, this::configureEngine);

        // The thread must be started before getLooper is called, since HandlerThread gives no
        // looper until it runs; this looper backs post, the extensions and AutoDownloadHandler.
        HandlerThread ht = new HandlerThread("Thread-DownloadCallback-N");
        ht.start();
        looper = ht.getLooper();
        handler = new Handler(looper);

        taskQueue.setExecutor(null);

        //初始化extensions
        if (extensionMap.size() > 0) {
            // Only extensions already in the map at this point are started here; ones added after
            // init are not started by this method.
            for (String key : extensionMap.keySet()) {
                initExtension(extensionMap.get(key));
            }
        }
        // Built last, so its handler can bind to the looper created above.
        autoDownloader = new AutoDownloadHandler(AppContext.getContext(), this);

        initialized = true;
    }


    public void removeWaitingId(String id) {
        waitingIds.remove(id);
    }

    public void removeRunningId(String id) {
        runningIds.remove(id);
    }

    @Override
    public HashMap<String, ProcessorWorker> getTaskMap() {
        return extensionMap;
    }

    /**
     * Removes the id from both id lists and from the map and returns the removed task, or null if
     * there was none. It then applies maxDownloadCount again on the worker, so a limit change that
     * was put off can be retried now that a task is gone.
     */
    @Override
    public synchronized task.download.DownloadTask getTask(String target) {
        Logger2.logWarn("DownloadClient", "removeTaskById:" + target);
        removeWaitingId(target);
        removeRunningId(target);
        task.download.DownloadTask task = taskMap.remove(target);
        setConcurrency(maxDownloadCount);
        return task;
    }

    @Override
    public void setConcurrency(int max) {
        // Throws IllegalStateException before configuration; the new limit is applied on the
        // worker thread, so this returns before the queue changes.
        checkConfigured();
        if (taskQueue != null) {
            runOnWorker(() -> DownloadClient.this.applyMaxDownloadCount(max));
        }
    }

    /**
     * A null request gives null without the config check; a repeated id reuses the stored task,
     * refreshing only its foreground flag and extras, and config extras are not applied again.
     */
    @Override
    public synchronized task.download.DownloadTask createTask(DownloadRequest request) {
        if (request == null) {
            Logger2.logWarn("DownloadClient", "will not newDownloadTask with null request,return null");
            return null;
        }

        checkConfigured();

        if (taskMap.containsKey(request.getId())) {
            Logger2.logWarn("DownloadClient", "already had task with request "
                    + request.getId()
                    + " ,will return the old one");
            task.download.DownloadTask task = getTask2(request.getId());
            task.setForeground(request.isReserved());
            task.setExtras(request.getExtras());
            return getTask2(request.getId());
        }
        // 新建下载任务
        DownloadTask task = new DownloadTask(request, this);
        // The new task is stored before config extras are added to its params.
        taskMap.put(task.getId(), task);
        applyConfigExtras(task);
        return task;
    }


    @Override
    public RequestConfig getConfig() {
        return downloadConfig;
    }

    @Override
    public ConcurrentHashMap<String, task.download.DownloadTask> getRunningTasks() {
        return taskMap;
    }

    /**
     * A second call logs an error and keeps the first config; the first call runs init at once on
     * the caller's thread.
     */
    @Override
    public TaskManager withConfig(RequestConfig downloadConfig) {
        if (this.downloadConfig != null) {
            Logger2.logError("DownloadClient", "You can configure it only once！");
            return this;
        }
        this.downloadConfig = downloadConfig;
        init();
        return this;
    }

    public void addWaitingId(String id) {
        if (!waitingIds.contains(id)) {
            waitingIds.add(id);
        }
    }

    public void addRunningId(String id) {
        if (!runningIds.contains(id)) {
            runningIds.add(id);
        }
    }

    public void post(Runnable runnable) {
        // Runnables posted before init are dropped, because the handler is still null then.
        if (handler != null) {
            handler.post(runnable);
        }
    }

    public AutoDownloadHandler getAutoDownloader() {
        return autoDownloader;
    }

    public Looper getLooper() {
        return looper;
    }

    public DownloadManager getTaskQueue() {
        return taskQueue;
    }

    public synchronized task.download.DownloadTask getTask2(String id) {
        return taskMap.get(id);
    }

    public List<String> getRunningIds() {
        return runningIds;
    }

    public List<String> getWaitingIds() {
        return waitingIds;
    }

    public ProcessorDispatcher getTaskManager() {
        return taskManager;
    }

    public boolean isNetworkReady() {
        // Returns the config's queued flag; AutoDownloadHandler skips its whole pass when this is
        // false.
        return getConfig().isQueued();
    }

}
