/*
 * Runs one download request as a chain of stages: each stage reports back through a listener, and
 * success or failure picks the next stage by id until none is found, which ends the task as SUCC
 * or FAILED. The status string and latest TaskSnapshot are persisted through SnapshotHelper, so a
 * new instance restores its current stage and download progress, with a saved START or RESERVED
 * turned into INTERRUPT. start, cancel and addListener post their work to the manager's worker,
 * and callback updates go through postTask. The DownloadClient's running and waiting id sets are
 * updated as the status changes.
 */
package app.download2;

import android.text.TextUtils;

import thor.util.DownloadLogUtil;
import thor.util.Logger2;
import thor.util.SnapshotHelper;

import com.nearme.thor.core.api.exception.DownloadException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import task.download.DownloadRequest;
import task.download.TaskCallback;
import task.download.TaskManager;
import task.download.TaskSnapshot;

import app.download.state.DownloadSnapShot;
import app.download.state.DownloadStage;
import app.download.state.DownloadStates;

import stage.BaseStage;
import stage.StageCallback;
import stage.StageFactory;
import stage.StageIO;
import stage.StageListener;
import stage.StageRequest;
import stage.StageStatus;

import download.api.DownloadOrderRule;
import condition.ConditionInfo;

/**
 * 实际的任务类不负责外部逻辑，只做状态变更
 */
public class DownloadTask implements task.download.DownloadTask {
    /**
     * Owner of the running and waiting id sets, the worker and the auto downloader; it is also
     * returned as this task's TaskManager.
     */
    private final DownloadClient manager;
    private final DownloadRequest request;
    private final String taskId;
    private TaskCallback callback;
    private TaskSnapshot lastSnapshot;
    /**
     * The values set in this class are START, INTERRUPT, CANCEL, PAUSE, RESERVED, SUCC and FAILED;
     * it starts empty, so every status check is false before the first change.
     */
    private String taskStatus = "";
    /**
     * Together with lastCallbackTime, lets saveCallbackStatus skip saving a repeated status within
     * 3000 ms.
     */
    private StageStatus lastCallbackStatus;
    private BaseStage currentStage;
    /**
     * Stays true until realStart runs a stage; startAutoDownload uses it to route a restored task
     * through startTask.
     */
    private boolean firstRun = true;
    /**
     * Stages keyed by stage id; startNextStage treats a missing key as the end of the chain.
     */
    private final HashMap<String, BaseStage> stagesByName = new HashMap<>();
    /**
     * Ids of finished stages in finishing order, drained by clear so each is cleared once.
     */
    private final ArrayList<String> succeededStages = new ArrayList<>();
    private final ArrayList<String> failedStages = new ArrayList<>();
    private long lastCallbackTime;
    /**
     * Set to true only by doCancel and reset on each start, restart or automatic pause;
     * updateAsReserved reads it to choose RESERVED or PAUSE.
     */
    private boolean stoppedByUser = false;
    private Executor executor;
    /**
     * Starts from the request and is switched by setForeground; realStart, pauseCurrentStage and
     * cancelCurrentStage all set it to true.
     */
    private boolean reserved;

    /**
     * Turns stage events into task status changes and drives the chain; each callback sets the
     * status shown in its log text, for example onStageStart sets INTERRUPT.
     */
    private final StageListener stageListener = new StageListener() {
        @Override
        public void onStageStart(String stage) {
            log("stage interrupt ：" + stage);
            setTaskStatus("INTERRUPT");
        }

        // Sets CANCEL before the reset, drops the id from both running and waiting sets, then
        // calls needsNetwork on the recorded stages and clear to return to the entry stage and
        // delete the snapshot.
        @Override
        public void onStagePause(String stage) {
            log("stage cancel ：" + stage);
            setTaskStatus("CANCEL");
            manager.removeRunningId(getId());
            manager.removeWaitingId(getId());
            cleanStages();
            clear();
        }

        // PAUSE is set first, then updateAsReserved may overwrite it with RESERVED and queue the
        // id as waiting when the task is reserved and not stopped by the user; the auto downloader
        // is then told a task stopped.
        @Override
        public void onStageResume(String stage) {
            log("stage pause ：" + stage);
            setTaskStatus("PAUSE");
            manager.removeRunningId(getId());
            updateAsReserved(false);
            manager.getAutoDownloader().onTaskStopped();
        }

        // Clears the user-stop flag, sets START and adds the id back to the running set.
        @Override
        public void onStageRetry(String stage) {
            log("stage start ：" + stage);
            updateStopTag(false);
            setTaskStatus("START");
            manager.addRunningId(getId());
        }

        @Override
        public void notifyStatus(String stage, StageStatus status, Object result, boolean dispatch, boolean saveSnapshot) {
            DownloadTask.this.notifyStatus(stage, status, result, dispatch, saveSnapshot);
        }

        // Nothing is recorded once canceled. The next stage is the one whose id initStages stored
        // as the stage type from the next-fail request; when none exists the task ends as FAILED.
        @Override
        public void onFailed(String stage) {
            log("stage failed ：" + stage);
            if (isCanceled()) {
                log("canceled will not do next");
                return;
            }
            failedStages.add(stage);
            // 直接起流程
            startNextStage(currentStage.getStageType(), false);
        }

        // Mirror of onFailed using the id stored as the stage name from the next-success request;
        // with no such stage the task ends as SUCC.
        @Override
        public void onSuccess(String stage) {
            log("stage success ：" + stage);
            if (isCanceled()) {
                log("canceled will not do next");
                return;
            }
            succeededStages.add(stage);
            startNextStage(currentStage.getStageName(), true);
        }
    };

    /**
     * Conditions built from the request extras; startTask asks the auto downloader whether they
     * are met before running a reserved task.
     */
    private final ConditionInfo params = new ConditionInfo();
    private boolean enabled = true;

    /**
     * initStages must run before initFromSnapshot, which looks stages up by id and may replace the
     * entry stage with the saved one.
     */
    DownloadTask(DownloadRequest request, DownloadClient manager) {
        this.manager = manager;
        this.request = request;
        this.taskId = request.getId();
        this.reserved = request.isReserved();
        if (request.getExtras() != null) {
            setExtras(request.getExtras());
        }
        initStages();
        log("init task with ：0.0.2.22:" + request);
        initFromSnapshot();
    }

    /**
     * Posts currentStage.onStart(rule) to the manager's worker; currentStage is read when the
     * runnable runs, not at this call.
     */
    @Override
    public void addListener(final DownloadOrderRule orderRule) {
        postToManager(new Runnable() {
            @Override
            public void run() {
                dispatchStageRequest(orderRule);
            }
        });
    }

    private void clearStage(String stageName) {
        StageCallback stage = getStage(stageName);
        if (stage != null) {
            stage.clear();
        }
    }

    /**
     * Calls needsNetwork on each succeeded and failed stage and then on the current one, which
     * must not be null here.
     */
    private void cleanStages() {
        for (int i = 0; i < succeededStages.size(); i++) {
            BaseStage stage = getStage(succeededStages.get(i));
            if (stage != null) {
                stage.needsNetwork();
            }
        }
        for (int i = 0; i < failedStages.size(); i++) {
            BaseStage stage = getStage(failedStages.get(i));
            if (stage != null) {
                stage.needsNetwork();
            }

        }
        currentStage.needsNetwork();
    }

    private BaseStage getCurrentStage() {
        return currentStage;
    }

    /**
     * Returns null for a null or empty name as well as for an unknown id.
     */
    private BaseStage getStage(String type) {
        if (!TextUtils.isEmpty(type)) {
            return stagesByName.get(type);
        }
        Logger2.logWarn("DownloadTask", "can not get stage by :" + type);
        return null;
    }

    private String getTaskStatus() {
        return taskStatus;
    }

    private void initFromSnapshot() {
        try {
            // Restores only once: an instance that already has a snapshot keeps it.
            if (getLastSnapshot() != null) {
                return;
            }
            TaskSnapshot taskSnapshot = SnapshotHelper.loadTaskSnapshot(this);
            if (taskSnapshot != null) {
                log("init with last snapshot：" + taskSnapshot);
                DownloadSnapShot snapShot = taskSnapshot.getDownloadSnapshot();
                StageIO input = null;
                if (snapShot != null) {
                    String stageName = snapShot.getStageId();
                    BaseStage stage = stagesByName.get(stageName);
                    // Saved download progress can only go back into a DownloadStage, whose output
                    // then becomes the restored stage's input. For any other stage the whole
                    // snapshot is deleted and the task stays at the entry stage.
                    if (stage instanceof DownloadStage) {
                        ((DownloadStage) stage).recoverSnapShot(snapShot);
                        input = stage.getOutputIo();
                    } else {
                        log("recovery downloadSnapshot failed,is not downloadStage:" + stageName);
                        SnapshotHelper.deleteTaskSnapshot(this);
                        return;
                    }
                }
                // If the saved stage id is unknown, currentStage stays the entry stage, but the
                // status and snapshot are still taken over.
                BaseStage stage = getStage(taskSnapshot.getStageId());
                if (stage != null) {
                    log("init currentStage：" + taskSnapshot.getStageId());
                    stage.setInputIo(input);
                    currentStage = stage;
                }
                lastSnapshot = taskSnapshot;
                taskStatus = taskSnapshot.getTaskStatus();
                // A task saved while running or reserved cannot still be running in a new
                // instance, so it becomes INTERRUPT; isPending and isInterruptedOrFailed then
                // return true and startAutoDownload restarts it through startTask.
                if (taskStatus.equals("START") || taskStatus.equals("RESERVED")) {
                    log("change to INTERRUPT");
                    taskStatus = "INTERRUPT";
                }
            } else {
                log("no last snapshot");
            }
        } catch (Throwable e) {
            log("initSnapShot error : " + e.getMessage());
            SnapshotHelper.deleteTaskSnapshot(this);
        }
    }

    /**
     * Creates a stage for each request, storing the next-fail target id through setStageType and
     * the next-success target id through setStageName, which onFailed and onSuccess read back.
     * Requests the factory cannot build are left out.
     */
    private void initStages() {
        for (StageRequest stageRequest : getRequest().getStageRequests()) {
            BaseStage stage = StageFactory.createStage(stageRequest, this);
            if (stage != null) {
                if (stageRequest.getNextFailStage() != null) {
                    stage.setStageType(stageRequest.getNextFailStage().getStageId());
                }
                if (stageRequest.getNextSuccStage() != null) {
                    stage.setStageName(stageRequest.getNextSuccStage().getStageId());
                }
                stage.setListener(stageListener);
                stagesByName.put(stage.getStageId(), stage);
            }
        }
        // 获取第一次入口
        currentStage = getStage(getRequest().getStageRequest().getStageId());
    }

    private boolean isCanceled() {
        return "CANCEL".equals(getTaskStatus());
    }

    private void doCancel() {
        updateStopTag(true);
        log("call cancel");
        cancelCurrentStage();
    }

    private void dispatchStatus(TaskSnapshot taskSnapshot) {
        callback.onTaskUpdated(this, taskSnapshot);
    }

    private void doStart(DownloadOrderRule config) {
        startTask(config);
    }

    private void dispatchStageRequest(final DownloadOrderRule rule) {
        forwardStageRequest(rule);
    }

    private void log(String msg) {
        Logger2.logWarn("DownloadTask", getId() + ":" + msg);
    }

    private void notifyReservedStatus() {
        log("notifyReservedStatus");
        notifyStatus(getCurrentStageName(), DownloadStates.reserved, null, true, true);
    }

    /**
     * A DownloadSnapShot payload replaces the download progress and leaves stage info null, while
     * any other payload becomes stage info and the previous progress is carried over. Once
     * canceled, nothing is saved and lastSnapshot stays frozen, though a callback can still be
     * dispatched.
     */
    private void notifyStatus(String stage, StageStatus status, Object payload, boolean dispatchCb, boolean saveSnapshot) {
        TaskSnapshot snapshot;
        if (payload instanceof DownloadSnapShot) {
            snapshot = new TaskSnapshot(stage, status, (DownloadSnapShot) payload, null, getTaskStatus());
        } else {
            snapshot = new TaskSnapshot(stage, status, lastSnapshot != null ? lastSnapshot.getDownloadSnapshot() : null, payload, getTaskStatus());
        }
        if (saveSnapshot && !isCanceled()) {
            // 保存之前最后的一次状态
            saveCallbackStatus(lastCallbackStatus, snapshot, dispatchCb);
        }
        if (!isCanceled()) {
            lastSnapshot = snapshot;
        }
        // Callbacks are handed to postTask rather than called here, so they run on the executor or
        // through the manager.
        if (callback != null && dispatchCb) {
            final TaskSnapshot snap = snapshot;
            postTask(new Runnable() {
                @Override
                public void run() {
                    dispatchStatus(snap);
                }
            });
        }
    }

    private void reportError(Exception e, String msg) {
        if (manager != null) {
            manager.onModuleException(e, msg);
        }
    }

    /**
     * Every stage start passes here: the default START status is saved and dispatched first, then
     * the stage runs through onFinish. A null stage is reported to the manager instead.
     */
    private void realStart(DownloadOrderRule config) {
        updateStopTag(false);
        setForeground(true);
        if (getCurrentStage() != null) {
            firstRun = false;
            notifyStatus(getCurrentStage().getStageId(), DefaultTaskStatus.defaultStatus, null, true, true);
            getCurrentStage().onFinish(config);
        } else {
            log("start failed with empty stage");
            reportError(new IllegalStateException("realStart download failed stage is null"), "stage is null!" + getId());
        }
    }

    /**
     * Saves only dispatched updates, and only when the stage status changed or more than 3000 ms
     * passed since the last save; progress with an unchanged status every 500 ms is written about
     * once every 3 s, while a new status is written at once. CANCEL and SUCC tasks still refresh
     * the throttle fields but write nothing.
     */
    private void saveCallbackStatus(StageStatus last, TaskSnapshot status, boolean dispatchCb) {
        if (status != null && dispatchCb && (last == null ||
                !last.equals(status.getStageStatus()) ||
                (System.currentTimeMillis() - lastCallbackTime) > 3000)) {
            lastCallbackTime = System.currentTimeMillis();
            lastCallbackStatus = status.getStageStatus();
            log("download_callback :" + dispatchCb + ":" + status);
            if (!isCanceled() && !"SUCC".equals(getTaskStatus())) {
                SnapshotHelper.saveTaskSnapshot(status, this);
            }
        }
    }

    /**
     * The field always changes, but a snapshot is written only when one already exists, copying
     * the last snapshot with the new status, so status changes before the first snapshot are not
     * persisted.
     */
    private void setTaskStatus(String status) {
        log("setTaskStatus ：" + status);
        taskStatus = status;
        if (getLastSnapshot() != null) {
            TaskSnapshot oldSnapshot = getLastSnapshot();
            TaskSnapshot newSnapshot;
            if (oldSnapshot != null) {
                newSnapshot = new TaskSnapshot(oldSnapshot.getStageId(), oldSnapshot.getStageStatus(), oldSnapshot.getDownloadSnapshot(), oldSnapshot.getStageInfo(), status);
            } else {
                newSnapshot = new TaskSnapshot(currentStage.getStageId(), null, null, null, status);
            }
            SnapshotHelper.saveTaskSnapshot(newSnapshot, this);
            lastSnapshot = newSnapshot;
        }
    }

    private void cancelCurrentStage() {
        currentStage.cancel();
        setForeground(true);
    }

    /**
     * With a next stage, it takes the finished stage's output as input and starts through
     * realStart. Without one the task ends: the id leaves both sets, and only success deletes the
     * snapshot and notifies the auto downloader, so a FAILED snapshot stays for a later restore.
     */
    private void startNextStage(String name, boolean succ) {
        BaseStage stage = getStage(name);
        if (stage != null) {
            log("will start next stage ：" + name);
            stage.setInputIo(currentStage.getOutputIo());
            currentStage = stage;
            realStart(new DownloadOrderRule(1, false));
        } else {
            setTaskStatus(succ ? "SUCC" : "FAILED");
            log("no next stage task finish");
            manager.removeRunningId(getId());
            manager.removeWaitingId(getId());
            getTaskManager().getTask(getId());
            if (succ) {
                log("succ clear local snapshot");
                SnapshotHelper.deleteTaskSnapshot(this);
                manager.getAutoDownloader().onTaskStopped();
            }
        }
    }

    private void pauseCurrentStage(boolean auto, Throwable throwable) {
        setForeground(true);
        currentStage.onError(auto, throwable);
    }

    /**
     * No effect for tasks that are not reserved. A reserved task queues as waiting with status
     * RESERVED unless the user stopped it, in which case it leaves the waiting set with status
     * PAUSE.
     */
    private void updateAsReserved(boolean needNotifyStatus) {
        if (isReserved()) {
            if (!stoppedByUser) {
                log("updateAsReservedTask");
                manager.addWaitingId(taskId);
                setTaskStatus("RESERVED");
                if (needNotifyStatus) {
                    notifyReservedStatus();
                }
            } else {
                log("stop by user will not updateAsReservedTask");
                manager.removeWaitingId(taskId);
                setTaskStatus("PAUSE");
            }
        }
    }

    /**
     * Acts only on a task whose id is in the running set. The stop flag is cleared so that a later
     * onStageResume sees no user stop and requeues a reserved task as RESERVED.
     */
    private void pauseTaskAuto(DownloadException exception) {
        log("pauseTaskAuto:" + exception.getMessage());
        if (manager.getRunningIds().contains(taskId)) {
            log("pauseTaskAuto Y");
            updateStopTag(false);
            pauseCurrentStage(true, exception);
        }
    }

    private void updateStopTag(boolean stopByUser) {
        log("updateStopTag:" + stopByUser);
        stoppedByUser = stopByUser;
    }

    /**
     * Registers the task in the manager's running map before deciding: a non-reserved task, or a
     * reserved one whose conditions are met now, starts at once; otherwise it stays RESERVED and
     * the reserved status is saved and dispatched.
     */
    private void startTask(DownloadOrderRule config) {
        updateStopTag(false);
        if (getRequest() != null) {
            log("call start：" + config);
            //注意条件任务的状态变化
            manager.getAutoDownloader().onTaskStart();
            updateAsReserved(false);
            getTaskManager().getRunningTasks().put(getId(), this);
            if (!isReserved() || manager.getAutoDownloader().isConditionSatisfied(getParams())) {
                realStart(config);
            } else {
                log("ReservedTask:" + DownloadLogUtil.describeInvalidRequest(getRequest()));
                notifyReservedStatus();
            }
        } else {
            reportError(new IllegalStateException("start download failed downloadRequest is null"), "downloadRequest is null!");
        }
    }

    /**
     * A first run restored as INTERRUPT or FAILED goes through startTask so the reserved and
     * condition checks apply; any other case restarts the current stage directly with a null rule.
     */
    private void startAutoDownload() {
        log("startAutoDownload");
        if (firstRun && isInterruptedOrFailed()) {
            //初始化，可能从失败中恢复
            log("startAutoDownload F");
            startTask(null);
        } else {
            log("startAutoDownload Y");
            realStart(null);
        }
    }

    public void putParam(String key, Object value) {
        getParams().putCondition(key, value);
    }


    /**
     * Work goes to the executor when one is set, otherwise to manager.post.
     */
    public void postTask(Runnable runnable) {
        if (executor == null) {
            manager.post(runnable);
        } else {
            executor.execute(runnable);
        }
    }

    public ConditionInfo getParams() {
        return params;
    }


    public String getCurrentStageName() {
        return getCurrentStage() != null ? getCurrentStage().getStageId() : "";
    }


    public DownloadRequest getRequest() {
        return request;
    }

    public TaskSnapshot getLastSnapshot() {
        return lastSnapshot;
    }

    public boolean isStarted2() {
        return getTaskStatus().equals("START");
    }

    /**
     * Stopped by a condition or an error (not by the user), so it resumes once allowed.
     */
    public boolean isPending() {
        return getTaskStatus().equals("INTERRUPT");
    }

    public boolean isInterruptedOrFailed() {
        return getTaskStatus().equals("INTERRUPT") || getTaskStatus().equals("FAILED");
    }


    public boolean isCurrentStageRunning() {
        return getCurrentStage() != null && getCurrentStage().isResumable();
    }


    public boolean isReserved() {
        return reserved;
    }

    @Override
    public void setExtras(Map<String, Object> extras) {
        getParams().setConditions(extras);
    }

    /**
     * Reports the enabled flag, not the task status; isStarted2 is the one that checks for START.
     */
    @Override
    public boolean isStarted() {
        return enabled;
    }

    public void pauseOnError(DownloadException e) {
        pauseTaskAuto(e);
    }


    /**
     * The snapshot is deleted right away while the stage cancel runs later on the worker; the
     * status becomes CANCEL only when the stage reports back through onStagePause.
     */
    @Override
    public void cancel() {
        getTaskManager().getTask(getId());
        SnapshotHelper.deleteTaskSnapshot(this);
        postToManager(new Runnable() {
            @Override
            public void run() {
                doCancel();
            }
        });
    }

    /**
     * Resets to the entry stage: recorded stages are cleared in order and emptied, the current
     * stage is cleared only if unfinished, and the snapshot is deleted. currentStage must be
     * non-null.
     */
    @Override
    public void clear() {
        getTaskManager().getTask(getId());
        lastSnapshot = null;
        lastCallbackStatus = null;
        while (!succeededStages.isEmpty()) {
            String stageName = succeededStages.remove(0);
            clearStage(stageName);
        }
        while (!failedStages.isEmpty()) {
            String stageName = failedStages.remove(0);
            clearStage(stageName);
        }
        if (!currentStage.isFinished()) {
            currentStage.clear();
        }
        currentStage = getStage(getRequest().getStageRequest().getStageId());
        SnapshotHelper.deleteTaskSnapshot(this);
    }

    @Override
    public TaskManager getTaskManager() {
        return this.manager;
    }

    /**
     * With no manager the runnable is dropped and never runs.
     */
    public void postToManager(Runnable runnable) {
        if (manager != null) {
            manager.runOnWorker(runnable);
        }
    }

    /**
     * Sets the reserved flag that isReserved reports; the log is written only when the value
     * changes.
     */
    @Override
    public void setForeground(boolean reserved) {
        if (this.reserved != reserved) {
            log("setReserved :" + reserved);
            this.reserved = reserved;
        }

    }

    /**
     * Returns this so the call can be chained after construction.
     */
    @Override
    public DownloadTask withCallback(TaskCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public String getId() {
        return request.getId();
    }

    /**
     * Runs startTask on the manager's worker; start uses it with a null rule.
     */
    public void startAsync(final DownloadOrderRule config) {
        postToManager(new Runnable() {
            @Override
            public void run() {
                doStart(config);
            }
        });
    }

    public void startAutoDownloadTask() {
        startAutoDownload();
    }

    /**
     * Runs on the caller's thread when called directly; addListener reaches it through the worker.
     */
    public void forwardStageRequest(DownloadOrderRule config) {
        currentStage.onStart(config);
    }

    @Override
    public void start() {
        startAsync(null);
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "mId='" + taskId + '\'' +
                ", mIsReserved=" + reserved +
                '}';
    }
}
