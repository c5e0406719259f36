/*
 * Runs the download step of a staged task. It normalizes each child request, hands a DownloadOrder
 * to the DownloadManager scheduler, and turns the order's listener callbacks into stage status
 * events, processor dispatcher calls and stage listener calls. Each callback wraps the incoming
 * InnerDownloadSnapShot in a DownloadSnapShot that shares the stage's processor maps, and most
 * callbacks record it as latestSnapShot, which drives isStopped, isResumable and isFinished. Some
 * notifications are posted with postTask while dispatcher calls are made directly. recoverSnapShot
 * only works before realStart clears notStarted, and clear resets the snapshot, processor maps,
 * file helper and output.
 */
package app.download.state;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import thor.util.FileUtil2;
import thor.util.Logger2;

import app.download.file.ChildTaskInfo;
import app.download.file.FileInfo;
import app.download2.DownloadClient;
import app.download2.DownloadTask;
import app.download2.FileInfoManager;
import app.download4.DownloadFileUtils;
import app.download4.TempFileCleaner;
import app.processor.ProcessorCallback;
import app.processor.ProcessorDispatcher;
import app.processor.ProcessorSnapshot;
import app.task.thread.Task;

import com.nearme.thor.core.api.connection.NetChannelType;
import com.nearme.thor.platform.listener.ChildDownloadErrorInfo;
import com.nearme.thor.platform.listener.ChildDownloadSnapShot;
import com.nearme.thor.platform.listener.DownloadErrorInfo;
import com.nearme.thor.platform.listener.DownloadStatus;
import com.nearme.thor.platform.listener.DownloadTaskListener;
import com.nearme.thor.platform.listener.InnerDownloadSnapShot;

import download.api.DownloadManager;
import download.api.DownloadOrder;
import download.api.DownloadOrderRule;

import app.download5.NetChannelProvider;

import app.download.limit.RateLimiter;

import app.task.info.BaseTaskInfo;
import result.DownloadResult;
import download.info.DownloadInfo;

import stage.BaseStage;
import stage.StageStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * description : download stage
 */
public class DownloadStage extends BaseStage {
    /**
     * Holds the last snapshot from the order's listener or from recoverSnapShot. It is null before
     * any event and after clear, and while it is null isStopped returns true.
     */
    private DownloadSnapShot latestSnapShot;
    DownloadInfo downloadRequest;
    private Throwable pauseCause;
    /**
     * Filled by onTaskBuilt with each child's DownloadResult, which may be null, just before the
     * dispatcher starts that child.
     */
    private final HashMap<String, DownloadResult> childCallbacks = new HashMap<>();
    /**
     * Cleared by realStart. While it is true, recoverSnapShot may apply a snapshot, and
     * isResumable and isFinished report false.
     */
    private boolean notStarted = true;
    /**
     * Passed as the enable flag to every notifyStatus call made through notifyDownloadEvent.
     */
    private boolean notifyEnabled = true;
    /**
     * Compiles with an empty body, so it keeps the interface's default methods. It is passed to
     * initProcessors.
     */
    private final ProcessorCallback defaultCallback = new ProcessorCallback() {
    };
    // <childInfoId - <processId - processorSnapshot>>
    private HashMap<String, HashMap<String, ProcessorSnapshot>> processorSnapshots =
        new HashMap<>();
    // <childInfoId - processId>
    private HashMap<String, String> latestProcessors =
        new HashMap<>();

    /**
     * Reads netChannelType on each call, so every child given this provider in checkRequests sees
     * the field's current value, and null while it is unassigned.
     */
    private final NetChannelProvider netChannelProvider = new NetChannelProvider() {
        @Override
        public NetChannelType getNetChannelType() {
            return netChannelType;
        }
    };
    private NetChannelType netChannelType;

    private int retryCount = 0;
    /**
     * Method reference given to each child as its RateLimiter, so children read the stage's
     * current retryCount, which starts at 0, each time they ask.
     */
    private final RateLimiter retryCountSupplier = this::getRetryCount;

    private final DownloadClient stageContext;
    private final FileInfoManager stageFileHelper;
    private final ProcessorDispatcher requestListener;
    private final DownloadOrder downloadOrder;
    private final DownloadManager downloadScheduler;

    public DownloadStage(DownloadStageRequest downloadStageRequest, DownloadTask downloadStageContext) {
        super(downloadStageRequest, downloadStageContext);
        // Must run before the DownloadOrder is built below, because it creates downloadRequest and
        // adds every normalized child to it. The fields it hands to children, netChannelProvider
        // and retryCountSupplier, are already set because field initializers run before this
        // constructor body.
        checkRequests(downloadStageRequest);
        // The task manager is cast to DownloadClient, which also supplies the processor dispatcher
        // and the scheduler queue used below.
        this.stageContext = (DownloadClient) downloadStageContext.getTaskManager();
        this.stageFileHelper = new FileInfoManager(this);
        this.requestListener = stageContext.getTaskManager();
        this.requestListener.initProcessors(downloadStageContext, this, downloadStageRequest.getChildRequestList(),
            defaultCallback);
        this.downloadScheduler = stageContext.getTaskQueue();
        this.downloadOrder = new DownloadOrder(downloadRequest);
        // Every event of the order arrives here. childIds remembers the children already announced
        // with a file length, so childFileLengthReceiver fires at most once per child for this
        // listener.
        this.downloadOrder.setListener(new DownloadTaskListener() {
            private final List<String> childIds = new ArrayList<>();

            private void notifyChildDownloaded(DownloadSnapShot snapShot, InnerDownloadSnapShot data) {
                notifyDownloadEvent(DownloadStates.childDownloaded, snapShot);
                List<String> finished = data.getFinished();
                // Fires downloaded when the finished list holds one fewer id than the child count.
                // With 3 children it fires at 2 finished; a null list counts as 0, so a
                // single-child stage fires it on a null or empty list.
                if ((finished == null ? 0 : finished.size()) == getStageRequest().getChildCount() - 1) {
                    notifyDownloadEvent(DownloadStates.downloaded, snapShot); // mark once downloaded
                }
            }

            private void notifyChildStatusChange(DownloadSnapShot snapShot) {
                notifyDownloadEvent(DownloadStates.childStatusChange, snapShot);
            }

            private void notifyChildFinish(ChildDownloadSnapShot info, DownloadSnapShot snapShot) {
                // Only a child whose status is INTERRUPTED produces childInterrupted; other child
                // finishes emit nothing here.
                if (info != null && info.getStatus().equals(DownloadStatus.INTERRUPTED)) {
                    notifyDownloadEvent(DownloadStates.childInterrupted, snapShot);
                }
            }

            private void notifyChildFileLength(DownloadSnapShot snapShot, InnerDownloadSnapShot child, String childId) {
                // This runs as posted work, which may arrive after a pause or cancel. A stopped
                // stage drops the event, so latestSnapShot is not overwritten with a running
                // state.
                if (isStopped()) {
                    logInfo("already stop：" + getLatestSnapShot());
                    return;
                }
                latestSnapShot = snapShot;
                notifyDownloadEvent(DownloadStates.downloading, snapShot);
                ChildDownloadSnapShot remote = child.getChilds().get(childId);
                // Announces a length once per child, and only after that child reports STARTED
                // with a positive total size.
                if (remote != null && !childIds.contains(remote.getChildId()) &&
                    remote.getStatus().equals(DownloadStatus.STARTED) &&
                    remote.getTotalBytes() > 0) {
                    logInfo("CHILD_FILE_LENGTH_RECEIVER：" + remote);
                    childIds.add(remote.getChildId());
                    notifyDownloadEvent(DownloadStates.childFileLengthReceiver, snapShot);
                }
            }

            private void notifyFinish(InnerDownloadSnapShot snapShot, DownloadSnapShot innerShot) {
                // An interrupted finish whose error code is 1000, the code onTaskStarted attaches
                // when onError recorded a cause, calls onStageStart. Any other interruption calls
                // onFailed. On success, the output gets the files of finished, non-interrupted
                // children before onSuccess is called.
                if (DownloadStatus.INTERRUPTED.equals(snapShot.getStatus())) {
                    notifyDownloadEvent(DownloadStates.interrupted, innerShot);  // mark interrupted
                    if (isDownloadException(innerShot)) {
                        getListener().onStageStart(getStageId());
                    } else {
                        getListener().onFailed(getStageId());
                    }
                } else { // mark success
                    notifyDownloadEvent(DownloadStates.success, innerShot);
                    buildOutStageIo(snapShot);
                    getListener().onSuccess(getStageId());
                }
            }


            @Override
            public void onTaskBuilt(@NonNull InnerDownloadSnapShot snapShot, @Nullable String childId, @Nullable DownloadResult error) {
                logInfo("onChildDownloaded: " + childId + "#" + getChildSnapShot(snapShot, childId));
                DownloadSnapShot snapShot1 = createSnapShot(snapShot);
                postTask(() -> notifyChildDownloaded(snapShot1, snapShot));
                if (downloadStageRequest.getChildRequestById(childId).getProcessor() != null || error == null) {
                    postTask(() -> notifyChildStatusChange(snapShot1));
                    childCallbacks.put(childId, error);
                    requestListener.startChild(DownloadStage.this, snapShot1, childId);
                } else {
                    error.onCallSuccess();
                }
            }

            @Override
            public void onTaskPrepared(@NonNull InnerDownloadSnapShot snapShot) {
                logInfo("onRePrepare：" + snapShot);
                DownloadSnapShot snapShot1 = createSnapShot(snapShot);
                notifyDownloadEvent(DownloadStates.prepare, snapShot1);
            }

            @Override
            public void onTaskStarted(@NonNull InnerDownloadSnapShot snapShot) {
                logInfo("onPause：" + pauseCause + ":" + snapShot);
                // Pause path: when onError stored a cause, an error info with code 1000 is
                // attached to the first working child and to the whole snapshot, so notifyFinish
                // later treats the interruption as an exception through isDownloadException.
                if (null != pauseCause) {
                    // 1000 marks a pause caused by an exception
                    ChildDownloadErrorInfo info = new ChildDownloadErrorInfo(1000,
                        "pause auto", pauseCause);
                    String mainChildId;
                    if (snapShot.getWorking() != null && snapShot.getWorking().size() > 0) {
                        mainChildId = snapShot.getWorking().get(0);
                        if (snapShot.getChilds() != null && snapShot.getChilds().get(mainChildId) != null) {
                            logInfo("update pause reason");
                            snapShot.getChilds().get(mainChildId).setErrorInfo(info);
                        }
                    } else {
                        // With no working children, the stage error carries an empty child id.
                        mainChildId = "";
                    }
                    snapShot.setError(new DownloadErrorInfo(mainChildId, info));
                }
                DownloadSnapShot snap = createSnapShot(snapShot);
                // A plain pause reports paused. A pause with a recorded cause reports interrupted.
                notifyDownloadEvent(pauseCause == null ? DownloadStates.paused : DownloadStates.interrupted, snap);
                getListener().onStageResume(getStageId());
                // Cleared after the event, so a later pause without a cause reports paused again.
                pauseCause = null;
                requestListener.pauseAll(DownloadStage.this, snap);
            }

            @Override
            public void onTaskPaused(@NonNull InnerDownloadSnapShot snapShot) {
                logInfo("onCancel：" + snapShot);
                DownloadSnapShot snapShot1 = createSnapShot(snapShot);
                // Cancel path: it sends canceled, tells the stage listener and the dispatcher, and
                // may delete temporary files.
                dispatchStatus(DownloadStates.canceled, snapShot1, true, false);
                getListener().onStagePause(getStageId());
                requestListener.startAll(DownloadStage.this, snapShot1);
                // 处理临时文件策略
                if (stageContext.getConfig().isDeleteTmpFile()) {
                    DownloadFileUtils.deleteAll("", getStageRequest());
                }
                // Runs last. It leaves latestSnapShot null, so isStopped becomes true and
                // onTaskFinished ignores progress until another callback records a snapshot.
                clear();
            }

            @Override
            public void onTaskFinished(@NonNull InnerDownloadSnapShot snapShot, @NonNull String childId, @NonNull Task subTask) {
                // Per-child progress is dropped while stopped, which includes the time before any
                // snapshot exists.
                if (isStopped()) {
                    logInfo("already stop");
                    return;
                }
                // Built directly instead of through createSnapShot, so latestSnapShot changes only
                // when the posted notifyChildFileLength finds the stage still running.
                DownloadSnapShot snapShot1 = new DownloadSnapShot(snapShot, processorSnapshots,
                    latestProcessors, getStageId());
                postTask(() -> notifyChildFileLength(snapShot1, snapShot, childId));
                requestListener.resumeChild(DownloadStage.this, snapShot1, childId, subTask);
            }

            @Override
            public void onTaskResumed(@NonNull InnerDownloadSnapShot snapShot) {
                logInfo("onStart：" + snapShot);
                DownloadSnapShot snapShot1 = createSnapShot(snapShot);
                notifyDownloadEvent(DownloadStates.start, snapShot1);
            }

            @Override
            public void onTaskCancelled(@NonNull InnerDownloadSnapShot snapShot) {
                // Completion of the whole order. The success or failure decision is made in
                // notifyFinish on the posted task.
                logInfo("onFinish：" + snapShot);
                DownloadSnapShot snapShot1 = createSnapShot(snapShot);
                postTask(() -> notifyFinish(snapShot, snapShot1));
            }

            @Override
            public void onTaskError(@NonNull InnerDownloadSnapShot snapShot, @Nullable String childId) {
                // Per-child completion: the dispatcher's completeChild is called at once, while
                // the childInterrupted check is posted.
                ChildDownloadSnapShot current = getChildSnapShot(snapShot, childId);
                logInfo("onChildFinish: " + childId + "#" + current);
                DownloadSnapShot snapShot1 = createSnapShot(snapShot);
                postTask(() -> notifyChildFinish(current, snapShot1));
                requestListener.completeChild(DownloadStage.this, snapShot1, childId);
            }

            @Override
            public void onTaskInterrupted(@NonNull InnerDownloadSnapShot snapShot) {
                // Preparation path: it sends prepare and calls onStageRetry. realStart also calls
                // this directly on its local-file shortcut.
                logInfo("onPrepare：" + snapShot);
                DownloadSnapShot snapShot1 = createSnapShot(snapShot);
                notifyDownloadEvent(DownloadStates.prepare, snapShot1);
                getListener().onStageRetry(getStageId());
            }
        });
        logInfo("init stage with ：" + downloadStageRequest);
    }

    /**
     * Builds a snapshot from the request alone. Every child gets the given status and its
     * requested size, and every child id goes on the finished list. For example, children of 10
     * and 20 bytes give a total size of 30. Because all children count as finished,
     * buildOutStageIo then adds every child's file.
     */
    private InnerDownloadSnapShot buildStageSnapShot(DownloadStatus status) {
        InnerDownloadSnapShot temp = new InnerDownloadSnapShot(getStageId());
        temp.setStatus(status);
        ConcurrentHashMap<String, ChildDownloadSnapShot> childSnapShots = new ConcurrentHashMap<>();
        List<String> finishedIds = new ArrayList<>();
        long length = 0;
        for (int i = 0; i < getStageRequest().getChildCount(); i++) {
            BaseTaskInfo request = getStageRequest().getChildRequest(i);
            ChildDownloadSnapShot childSnapShot = new ChildDownloadSnapShot(request.getId(), status);
            childSnapShot.setTotalBytes(request.getSize());
            length += request.getSize();
            childSnapShots.put(request.getId(), childSnapShot);
            finishedIds.add(request.getId());
        }
        temp.setTotalSize(length);
        temp.setChilds(childSnapShots);
        temp.setFinished(finishedIds);
        return temp;
    }

    /**
     * Adds the file info of each finished child to the stage output, skipping only children whose
     * snapshot is interrupted. A finished id with no child snapshot is still added.
     */
    private void buildOutStageIo(InnerDownloadSnapShot snapShot) {
        if (snapShot == null) {
            logInfo("buildOutStageIO empty.");
            return;
        }
        List<String> ccIds = snapShot.getFinished();
        ConcurrentHashMap<String, ChildDownloadSnapShot> cMap = snapShot.getChilds();
        if (ccIds != null) {
            for (String item : ccIds) {
                boolean flag = true;
                if(cMap != null) {
                    ChildDownloadSnapShot childSnapShot = cMap.get(item);
                    if(childSnapShot != null && childSnapShot.isInterrupted()) {
                        flag = false;
                        logInfo("will not plus file：" + item + " cause#" + childSnapShot.getErrorInfo());
                    }
                }
                if(flag) {
                    getOutputIo().addFile(getFileHelper().getFileInfo(item));
                }
            }
        }
    }

    /**
     * Fills empty values in place on each ChildTaskInfo: the config's download directory for an
     * empty directory, DownloadFileUtils.getFullFileName for an empty file name, and the task's
     * session id for an empty session id. Every child also gets the shared channel provider and
     * rate limiter and is added to downloadRequest.
     */
    private void checkRequests(DownloadStageRequest downloadStageRequest) {
        downloadRequest = new DownloadInfo(getContext().getId());
        List<ChildTaskInfo> childRequests = downloadStageRequest.getChildRequestArrayList();
        String sessionId = getContext().getRequest().getSessionId();
        for (ChildTaskInfo childTaskInfo : childRequests) {
            if (TextUtils.isEmpty(childTaskInfo.getDirectory())) {
                logInfo("checkRequest:" + childTaskInfo.getId() + ",empty dir will use ：" + getContext().getTaskManager().getConfig().getDownloadDir());
                childTaskInfo.setDirectory(getContext().getTaskManager().getConfig().getDownloadDir());
            }
            if (TextUtils.isEmpty(childTaskInfo.getFileName())) {
                logInfo("checkRequest:" + childTaskInfo.getId() + ",empty filename will use ：" + DownloadFileUtils.getFullFileName(childTaskInfo));
                childTaskInfo.setFileName(DownloadFileUtils.getFullFileName(childTaskInfo));
            }
            childTaskInfo.setNetChannelProvider(netChannelProvider);
            downloadRequest.addChildTask(childTaskInfo);
            if (TextUtils.isEmpty(childTaskInfo.getSessionId()) && !TextUtils.isEmpty(sessionId)) {
                logInfo("checkRequest,set sid:" + sessionId);
                childTaskInfo.setSessionId(sessionId);
            }
            childTaskInfo.setRateLimiter(retryCountSupplier);
        }
    }

    private ChildDownloadSnapShot getChildSnapShot(InnerDownloadSnapShot snapShot, String childId) {
        if (snapShot != null && snapShot.getChilds() != null && childId != null) {
            return snapShot.getChilds().get(childId);
        }
        return null;
    }

    /**
     * True only for an INTERRUPTED snapshot whose stage error carries code 1000, the marker
     * onTaskStarted attaches when a pause had a cause.
     */
    private boolean isDownloadException(DownloadSnapShot snapShot) {
        if (snapShot.getStatus() == DownloadStatus.INTERRUPTED &&
            snapShot.getInnerSnapShotReason() != null) {
            ChildDownloadErrorInfo info = snapShot.getInnerSnapShotReason().getErrorInfo();
            if (info != null && info.getErrorCode() == 1000) {
                logInfo("isDownloadException:" + info);
                return true;
            }
        }
        return false;
    }

    private int getRetryCount() {
        return retryCount;
    }

    private void logInfo(String msg) {
        Logger2.logWarn("DownloadStage", getStageId() + ":" + msg);
    }

    private void reportError(Exception e, String msg){
        if(stageContext != null){
            stageContext.onModuleException(e, msg);
        }
    }

    /**
     * With preCheckLocalFile set, the builder default, and every child already on disk without a
     * processor, it skips the scheduler. Instead it replays the prepare and finish callbacks with
     * synthetic snapshots, so the stage succeeds from local files. A null child, a child with a
     * processor, or a missing file ends the check and falls through to a normal start. That start
     * resumes from the latest snapshot when one exists, for example one set by recoverSnapShot.
     */
    private void realStart(DownloadOrderRule rule) {
        if (downloadOrder != null && downloadScheduler != null) {
            // Cleared before either path, so recoverSnapShot is refused from here on.
            notStarted = false;
            if(getStageRequest().isPreCheckLocalFile()){
                boolean state = true;
                for(int i = 0; i < getStageRequest().getChildCount(); i++){
                    ChildTaskInfo taskInfo = getStageRequest().getChildRequest(i);
                    if(taskInfo == null || taskInfo.getProcessor() != null || !FileUtil2.fileExists(taskInfo.getFilePath())){
                        logInfo("preCheck N:" + taskInfo);
                        state = false;
                        break;
                    }
                }
                if(state){
                    logInfo("preCheck Y");
                    downloadOrder.getListener().onTaskInterrupted(buildStageSnapShot(DownloadStatus.PREPARE));
                    downloadOrder.getListener().onTaskCancelled(buildStageSnapShot(DownloadStatus.DOWNLOADED));
                    return;
                }
            }
            downloadScheduler.start(downloadOrder, rule, getLatestSnapShot() != null ? getLatestSnapShot().getInnerDownloadSnapShot() : null);
        } else {
            logInfo("start failed with empty request:" + downloadOrder + "#" + downloadScheduler);
            reportError(new IllegalStateException("realStart download failed downloadRequest is null"), "downloadRequest is null!");
        }
    }

    /**
     * Every snapshot made here becomes latestSnapShot and shares the current processor maps.
     */
    private DownloadSnapShot createSnapShot(InnerDownloadSnapShot data) {
        latestSnapShot = new DownloadSnapShot(data, processorSnapshots, latestProcessors, getStageId());
        return latestSnapShot;
    }

    public FileInfoManager getFileHelper() {
        return stageFileHelper;
    }

    public DownloadSnapShot getLatestSnapShot() {
        return latestSnapShot;
    }

    /**
     * Only passes the rule to the scheduler's canDownload for this task id; the download itself
     * starts in onFinish through realStart. The rule must be non-null because its index is logged
     * first.
     */
    @Override
    public void onStart(DownloadOrderRule rule) {
        if (!TextUtils.isEmpty(getContext().getId()) && downloadScheduler != null) {
            logInfo("_updateOrder:" + rule.getIndex());
            downloadScheduler.canDownload(getContext().getId(), rule);
        }
    }

    public DownloadStageRequest getStageRequest(){
        return (DownloadStageRequest) getRequest();
    }

    @Override
    public void onFinish(DownloadOrderRule tag) {
        if (downloadOrder != null && downloadScheduler != null) {
            realStart(tag);
        } else {
            reportError(new IllegalStateException("start download failed downloadRequest is null"), "downloadRequest is null!");
        }
    }

    /**
     * Stores the cause before asking the scheduler to pause, so the pause callback can tag the
     * pause with code 1000. A null cause leads to a plain pause.
     */
    @Override
    public void onError(boolean isForce, Throwable cause) {
        this.pauseCause = cause;
        if(downloadOrder != null && downloadScheduler != null){
            downloadScheduler.pauseTask(downloadOrder);
        } else {
            logInfo("pause failed with empty request:" + downloadOrder + "#" + downloadScheduler);
            reportError(new IllegalStateException("pause download failed downloadRequest is null"), "downloadRequest is null!");
        }
    }

    public boolean isStopped() {
        // True with no snapshot, with a null status, or with status PAUSED, CANCELED or PREPARE.
        // Because PREPARE counts, progress that arrives while preparing is dropped.
        return latestSnapShot == null || latestSnapShot.getStatus() == null
            || latestSnapShot.getStatus().equals(DownloadStatus.PAUSED)
            || latestSnapShot.getStatus().equals(DownloadStatus.CANCELED)
            || latestSnapShot.getStatus().equals(DownloadStatus.PREPARE);
    }

    @Override
    public void cancel() {
        if(downloadOrder != null && downloadScheduler != null){
            downloadScheduler.removeTask(downloadOrder);
        } else {
            logInfo("cancel failed with empty request:" + downloadOrder + "#" + downloadScheduler);
            reportError(new IllegalStateException("cancel download failed downloadRequest is null"), "downloadRequest is null!");
        }
    }

    @Override
    public void clear() {
        // Replaces the processor maps rather than emptying them, so snapshots created earlier keep
        // the old map contents.
        getFileHelper().clear();
        latestSnapShot = null;
        latestProcessors = new HashMap<>();
        processorSnapshots = new HashMap<>();
        getOutputIo().clear();
    }

    @Override
    public boolean needsNetwork() {
        // Deletes the temporary files of each child and the output's files, prints and swallows
        // any error, and always returns false.
        try {
            for (ChildTaskInfo file : getStageRequest().getChildRequestList()) {
                TempFileCleaner.deleteTempFiles(file.getDirectory(), file.getFileName());
            }
            getOutputIo().deleteFiles();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    public void recoverSnapShot(DownloadSnapShot snapShot) {
        // Accepted only before start and only when the snapshot's stage id matches this stage. The
        // stage then adopts the snapshot and its maps by reference.
        if (!notStarted || snapShot == null || !snapShot.getStageId().equals(getStageId())) {
            logInfo("will not recovery with :" + snapShot);
            return;
        }
        try {
            logInfo("will recovery with :" + snapShot);
            latestSnapShot = snapShot;
            latestProcessors = snapShot.getLatestProcessors();
            processorSnapshots = snapShot.getProcessorSnapshots();
            List<String> ids = snapShot.getChildIds();
            // For each finished child that has both processor snapshots and a latest processor id,
            // that processor's latest file info goes into the file helper. Any error, such as a
            // null id list or a missing processor entry, is logged and stops recovery, keeping the
            // fields assigned so far.
            for (String id : ids) {
                if (processorSnapshots != null && processorSnapshots.containsKey(id) &&
                    latestProcessors != null && latestProcessors.containsKey(id)) {
                    HashMap<String, ProcessorSnapshot> snapshotHashMap = processorSnapshots.get(id);
                    ProcessorSnapshot snapshot = snapshotHashMap.get(latestProcessors.get(id));
                    FileInfo fileInfo = snapshot.getLatestFileInfo();
                    if (fileInfo != null) {
                        getFileHelper().setFileInfo(id, fileInfo);
                        logInfo(" recovery fileinfo " + id + " from processor " + snapshot);
                    }
                }
            }
            // A DOWNLOADED snapshot also rebuilds the stage output, so a finished stage has its
            // files without downloading again.
            if (snapShot.getStatus().equals(DownloadStatus.DOWNLOADED)) {
                logInfo("is downloaded recovery output");
                buildOutStageIo(snapShot.getInnerDownloadSnapShot());
            }
        } catch (Throwable throwable) {
            logInfo("recovery failed:" + throwable.getMessage());
        }
    }

    public void notifyDownloadEvent(StageStatus event, Object data) {
        notifyStatus(event, data, notifyEnabled);
    }

    @Override
    public boolean isResumable() {
        // False before start; afterwards true only while the latest status is STARTED.
        if (notStarted) {
            return false;
        }
        return latestSnapShot != null && latestSnapShot.getStatus().equals(DownloadStatus.STARTED);
    }

    @Override
    public boolean isFinished() {
        // False before start; afterwards true when the latest status is STARTED or PREPARE.
        if (notStarted) {
            return false;
        }
        return latestSnapShot != null && (latestSnapShot.getStatus().equals(DownloadStatus.STARTED) ||
            latestSnapShot.getStatus().equals(DownloadStatus.PREPARE));
    }

    @Override
    public String toString() {
        return "DownloadStage{" + "mId='" + getStageId() + '\'' + '}';
    }
}
