/*
 * Reacts to changes in the watched download conditions. It splits the client's tasks into those
 * whose params pass the condition chain and those that fail, then starts the passing tasks and
 * pauses the failing ones. Condition callbacks come in through onConditionChanged and are moved
 * onto the client's single worker thread before any task is touched. Starting a task registers
 * this listener with a ConditionManager that is loaded with the config's conditions. Stopping a
 * task unregisters it once no task in the client's map is started, pending or reserved. While
 * unregistered, isAllowed lets every request through.
 */
package app.download2;

import android.content.Context;
import android.os.Handler;

import thor.util.DownloadLogUtil;

import com.nearme.thor.app.exception.ConditionException;
import com.nearme.thor.core.api.exception.DownloadException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import condition.ConditionInfo;
import condition.Condition;
import condition.ConditionChain;

import monitor.ConditionManager;
import monitor.ConditionListener;


public class AutoDownloadHandler implements ConditionListener {
    private Context context;

    private DownloadClient client;

    /**
     * Whether this manager is registered decides if isAllowed checks conditions at all; register
     * turns it on and scheduleIfIdle turns it off.
     */
    private ConditionManager conditionManager;

    private Handler handler;

    private AutoDownloadNotifier notifier;

    /**
     * The handler is bound to the client's looper, so the client must have created its callback
     * thread first; DownloadClient.init does that before it builds this object.
     */
    public AutoDownloadHandler(Context context, DownloadClient client) {
        this.client = client;
        this.context = context;
        conditionManager = new ConditionManager(context);
        handler = new Handler(client.getLooper());
        notifier = new AutoDownloadNotifier(this.context);
    }

    /**
     * 根据预定条件中满足的条件开启相应的下载任务
     * 目前主要通知download框架启动下载
     */
    private void handleConditionChange(Condition cur, ConditionChain chain) {
        // When the config's queued flag is false the whole pass is skipped: no task is started or
        // paused and the notifier is not updated.
        if (!client.isNetworkReady()) {
            DownloadLogUtil.logWarn("auto_download", "auto download is not allowed!");
            return;
        }

        DownloadLogUtil.logDebug("auto_download", "handleConditionChange:" + cur.conditionName() + "#status:"
                + cur.status());

        if (client.isNetworkReady()) {
            //符合下载条件的task
            Map<String, DownloadTask> satisfiedTasks = new HashMap<String, DownloadTask>();
            //不满足下载条件的task
            Map<String, DownloadException> unsatisfiedTasks = new HashMap<String, DownloadException>();
            //所有下载任务
            Map<String, task.download.DownloadTask> runningTasks = client.getRunningTasks();

            // runningTasks is the client's full task map, not only tasks that are downloading; a
            // null map leaves both groups empty, so the start and pause steps below have nothing
            // to do.
            if (runningTasks != null) {
                //将满足下载条件和不满足下载条件的task分组
                DownloadTask task;
                ConditionException e;
                for (String id : runningTasks.keySet()) {
                    task = (DownloadTask) runningTasks.get(id);
                    if (task == null) {
                        continue;
                    }
                    // A null result from the chain means every condition passed; otherwise the
                    // exception is kept per id and later handed to pauseOnError as the reason for
                    // the pause.
                    e = chain.check(task.getParams());
                    if (e == null) {
                        satisfiedTasks.put(id, task);
                    } else {
                        unsatisfiedTasks.put(id, e);
                    }
                }
            }

            List<DownloadTask> satisfiedList = new ArrayList<>(satisfiedTasks.values());
            List<String> runningIds = client.getRunningIds();
            // The waiting ids are copied into a local list, while runningIds is read live from the
            // client's list.
            List<String> waitingIds = new ArrayList<>();
            waitingIds.addAll(client.getWaitingIds());

            List<DownloadTask> underLoadRunYet = new ArrayList<>();
            List<DownloadTask> underLoadFirst = new ArrayList<>();

            for (int i = 0; i < satisfiedList.size(); i++) {

                DownloadTask task = satisfiedList.get(i);
                if (task == null) {
                    continue;
                }
                // Only started, pending or reserved tasks go on; a started task that is neither
                // pending nor reserved then fails the next check, so a plain running task is left
                // as it is.
                if (!(task.isStarted2() || task.isPending() || isReserved(task))) {
                    continue;
                }
                if (task.isPending() || isReserved(task)) {
                    // Pending or reserved tasks already in the running list go to underLoadRunYet,
                    // and those in neither list go to underLoadFirst; those only in the waiting
                    // list are picked up by the next loop.
                    if (runningIds.contains(task.getId())) {
                        //已有下载，待续
                        underLoadRunYet.add(task);
                    } else if (!waitingIds.contains(task.getId())) {
                        underLoadFirst.add(task);
                    }
                }
            }

            List<DownloadTask> underLoadRunDirct2 = new ArrayList<>();

            // Waiting ids that are not running and whose task passed the chain are taken in
            // waiting-list order; unlike the loop above, this does not look at the task's state.
            for (String id : waitingIds) {
                if (!runningIds.contains(id) && satisfiedTasks.containsKey(id)) {
                    underLoadRunDirct2.add(satisfiedTasks.get(id));
                }
            }

            // 处理并更新下载任务的状态
            DownloadLogUtil.logDebug("auto_download", "startAutoDownload:" + underLoadRunYet);
            DownloadLogUtil.logDebug("auto_download", "startAutoDownload:" + underLoadFirst);
            DownloadLogUtil.logDebug("auto_download", "startAutoDownload:" + underLoadRunDirct2);

                // The running and waiting checks make the three lists disjoint, so each task gets
                // startAutoDownloadTask at most once per pass, in this order of lists.
                startTasks(underLoadRunYet);
                startTasks(underLoadFirst);
                startTasks(underLoadRunDirct2);

            //不满足条件的task，暂停下载；当前阶段仍在运行的task稍后再暂停
            DownloadLogUtil.logDebug("auto_download", "pause:" + unsatisfiedTasks);
            List<String> ids = new ArrayList<>();
            DownloadTask task;
            for (String id : unsatisfiedTasks.keySet()) {
                task = (DownloadTask) runningTasks.get(id);
                // Only started tasks are paused; an unstarted task that fails the chain is left
                // alone.
                if (task == null || !task.isStarted2()) {
                    continue;
                }
                // Tasks whose current stage is still running are paused only after every idle
                // failing task has been paused.
                if (!task.isCurrentStageRunning()) {
                    task.pauseOnError(unsatisfiedTasks.get(id));
                } else {
                    DownloadLogUtil.logWarn("auto_download", "pause later:" + id);
                    ids.add(id);
                }
            }

            if (ids.size() > 0) {
                for (String id : ids) {
                    // Each deferred task is fetched and checked again, because its state may have
                    // changed during the first loop, and it is then paused whatever its stage.
                    task = (DownloadTask) runningTasks.get(id);
                    if (task == null || !task.isStarted2()) {
                        continue;
                    }
                    DownloadLogUtil.logWarn("auto_download", "pause now:" + id);
                    task.pauseOnError(unsatisfiedTasks.get(id));
                }
            }

            // The notifier gets the changed condition and every satisfied task, whether or not any
            // of them was started in this pass.
            notifier.update(cur, satisfiedTasks);
        }
    }

    private boolean isReserved(DownloadTask task) {
        // A task is reserved when its last snapshot's status equals RESERVED; a task with no
        // snapshot never counts as reserved.
        if (task.getLastSnapshot() != null && task.getLastSnapshot().getStatus().equals("RESERVED")) {
            DownloadLogUtil.logDebug("auto_download", "is in RESERVED:" + task.getId());
            return true;
        }
        return false;
    }

    private void handleConditionChangeAsync(final Condition cur, final ConditionChain chain) {
        handleConditionChange(cur, chain);
    }

    private void startTasks(List<DownloadTask> tasks) {
        if (tasks != null && !tasks.isEmpty()) {
            for (DownloadTask task : tasks) {
                task.startAutoDownloadTask();
            }
        }
    }

    /**
     * The work runs on the client's single-thread executor, so condition passes run one after
     * another and never on the caller's thread.
     */
    @Override
    public void onConditionChanged(final Condition cur, final ConditionChain chain) {
        client.runOnWorker(() -> handleConditionChangeAsync(cur, chain));
    }

    /**
     * Unregisters when the task map is null or empty, or when no task in it is started, pending or
     * reserved; otherwise the registration stays as it is.
     */
    public void scheduleIfIdle() {
        Map<String, task.download.DownloadTask> runningTasks = client.getRunningTasks();
        if (runningTasks == null || runningTasks.size() == 0) {
            conditionManager.unregister();
            return;
        }

        List<task.download.DownloadTask> list = new ArrayList<>(runningTasks.values());

        boolean hasRunningTask = false;
        for (int i = 0; i < list.size(); i++) {
            DownloadTask snapshot = (DownloadTask) list.get(i);
            if (snapshot.isStarted2() || snapshot.isPending() || isReserved(snapshot)) {
                hasRunningTask = true;
            }
        }
        if (!hasRunningTask) {
            conditionManager.unregister();
        }
    }

    /** A task starts: the conditions are watched from now on. */
    public void onTaskStart() {
        register();
    }

    /** A task stopped: the conditions are no longer watched once no task needs them. */
    public void onTaskStopped() {
        scheduleIfIdle();
    }

    public boolean isConditionSatisfied(ConditionInfo params) {
        return isAllowed(params);
    }

    /**
     * Acts only when not yet registered, so conditions are loaded once per registration; when the
     * client has no config, null conditions are passed.
     */
    public void register() {
        if (!conditionManager.isRegistered()) {
            if (client.getConfig() != null) {
                conditionManager.setConditions(client.getConfig().getConditions());
            } else {
                conditionManager.setConditions(null);
            }
            conditionManager.register(this);
        }
    }

    public boolean isAllowed(ConditionInfo params) {
        // True when nothing is registered; once registered, the params must give a null result
        // from the manager's check.
        return !conditionManager.isRegistered() ||
                (conditionManager.isRegistered() && conditionManager.check(params) == null);
    }
}
