/*
 * Runs one multi-part download by taking its child tasks one at a time in sortOrder, keeping each
 * child's latest snapshot, and reporting progress as whole-download InnerDownloadSnapShot objects.
 * Construction restores finished and unfinished child ids from a matching paused or preparing
 * snapshot. start then walks childInfos through startNextDownload, where each child's
 * ChildDownloadListener events or a recovered child's success callback decide whether to continue,
 * finish or cancel. Outward events go through an internal listener that reposts them via
 * threadHelper to request.listener. pause, cancel and rePrepare act on currentTask when one
 * exists, otherwise change state directly, and then notify the optional TaskCallback.
 */
package download

import app.percent.Logger2
import app.percent.PercentUtil
import app.percent.ThreadHelper
import app.task.thread.Task
import app.task.thread.TaskExecutor
import com.nearme.thor.platform.listener.ChildDownloadListener
import com.nearme.thor.platform.listener.ChildDownloadSnapShot
import com.nearme.thor.platform.listener.DownloadErrorInfo
import com.nearme.thor.platform.listener.DownloadStatus
import com.nearme.thor.platform.listener.DownloadTaskListener
import com.nearme.thor.platform.listener.InnerDownloadSnapShot
import download.api.DownloadTask
import app.task.info.BaseTaskInfo
import result.DownloadResult as DownloadError
import java.util.concurrent.ConcurrentHashMap

/**
 * oldSnapShot may be null; downloadQueue is touched only to remove this request's id when pause or
 * cancel finds no running task.
 */
class DownloadTaskController(val request: DownloadTask,
                             private val engine: TaskExecutor,
                             private val oldSnapShot: InnerDownloadSnapShot?,
                             val downloadQueue: TaskQueue<DownloadTask>,
                             private val threadHelper: ThreadHelper) {

    companion object {
        /**
         * Orders children ascending by sortOrder; since sortedWith is stable, children with equal
         * sortOrder keep their input order.
         */
        class ChildInfoComparator: Comparator<BaseTaskInfo> {
            override fun compare(o1: BaseTaskInfo, o2: BaseTaskInfo): Int {
                return compareValues(o1.sortOrder, o2.sortOrder)
            }
        }
    }

    private val tag = "DownloadTaskController[${request.id}]" //日志标签
    /**
     * Keyed by child id; each child event replaces the entry, so buildSnapShot reads the latest
     * stored copy.
     */
    private val childSnapshots: ConcurrentHashMap<String, ChildDownloadSnapShot> = ConcurrentHashMap() //子下载任务的状态列表
    private val finishedIds: MutableList<String> = mutableListOf() //已下载完成的id
    private val unfinishedIds: MutableList<String> = mutableListOf()//未下载完成的id
    /**
     * Sorted once at construction; currentIndex indexes into this list.
     */
    private val childInfos = request.info.childInfos.sortedWith(ChildInfoComparator()) //子任务信息列表
    private var currentTask: Task? = null //正在下载的Task
    /**
     * Set by rePrepare so the next pausePrepare returns to PREPARE and steps currentIndex back by
     * one instead of reporting PAUSED.
     */
    private var needsPrepare = false

    private var status = DownloadStatus.PREPARE //记录当前的下载状态
    /**
     * Points one past the running child, e.g. 1 while the child at index 0 is downloading.
     */
    private var currentIndex = 0 //下一个要下载的子任务下标
    private var currentChild: BaseTaskInfo? = null //当前正在下载的Task信息

    private var callback: TaskCallback? = null

    /**
     * Each callback reposts to request.listener through threadHelper.post, and a null
     * request.listener is skipped inside the posted block.
     */
    private var listener: DownloadTaskListener = object : DownloadTaskListener {
        override fun onTaskBuilt(downloadSnapShot: InnerDownloadSnapShot, childId: String?, callback: DownloadError?) {
            threadHelper.post {
                request.listener?.onTaskBuilt(downloadSnapShot, childId, callback)
            }
        }

        override fun onTaskPaused(downloadSnapShot: InnerDownloadSnapShot) {
            threadHelper.post {
                request.listener?.onTaskPaused(downloadSnapShot)
            }
        }

        override fun onTaskFinished(downloadSnapShot: InnerDownloadSnapShot, childId: String, callBack: Task) {
            threadHelper.post {
                request.listener?.onTaskFinished(downloadSnapShot, childId, callBack)
            }
        }

        override fun onTaskStarted(downloadSnapShot: InnerDownloadSnapShot) {
            threadHelper.post {
                request.listener?.onTaskStarted(downloadSnapShot)
            }
        }

        override fun onTaskResumed(downloadSnapShot: InnerDownloadSnapShot) {
            threadHelper.post {
                request.listener?.onTaskResumed(downloadSnapShot)
            }
        }

        override fun onTaskCancelled(downloadSnapShot: InnerDownloadSnapShot) {
            threadHelper.post {
                request.listener?.onTaskCancelled(downloadSnapShot)
            }
        }

        override fun onTaskError(downloadSnapShot: InnerDownloadSnapShot, childId: String?) {
            threadHelper.post {
                request.listener?.onTaskError(downloadSnapShot, childId)
            }
        }

        override fun onTaskInterrupted(downloadSnapShot: InnerDownloadSnapShot) {
            threadHelper.post {
                request.listener?.onTaskInterrupted(downloadSnapShot)
            }
        }

        override fun onTaskPrepared(downloadSnapShot: InnerDownloadSnapShot) {
            threadHelper.post {
                request.listener?.onTaskPrepared(downloadSnapShot)
            }
        }

    }

    init {
        // Restores only when the old snapshot belongs to this request, was PAUSED or PREPARE and
        // has child snapshots; otherwise every child starts unfinished.
        if (oldSnapShot != null && oldSnapShot.innerDownloadInfoId == request.id &&
                (oldSnapShot.status == DownloadStatus.PAUSED || oldSnapShot.status == DownloadStatus.PREPARE) &&
                oldSnapShot.childs != null) {
            oldSnapShot.childs?.let {
                childInfos.forEachIndexed { index, child ->
                    it[child.id]?.let {
                        childSnapshots[child.id] = it
                        // A child counts as finished if it was downloaded via the primary channel,
                        // or if it is INTERRUPTED or downloaded on another channel while
                        // isStopIfFailed is false; e.g. an INTERRUPTED child with isStopIfFailed
                        // true stays unfinished and is run again.
                        if ((it.isDownloadedViaPrimaryChannel()) ||
                                ((it.status == DownloadStatus.INTERRUPTED ||
                                        (it.isDownloadedWithChannel() && !it.isDownloadedViaPrimaryChannel())) && !child.isStopIfFailed)) {
                            finishedIds.add(child.id)
                            Logger2.d(tag, "recover $index#$child#$it#finished")
                        } else {
                            unfinishedIds.add(child.id)
                            Logger2.d(tag, "recover $index#$child#$it#unFinished")
                        }
                    }


                }
            }
        } else {
            childInfos.forEach {
                unfinishedIds.add(it.id)
            }
        }
        // Publishes the restored state once at construction, through the same onTaskInterrupted
        // path that notifySnapShot uses.
        listener?.onTaskInterrupted(buildSnapShot())
    }

    /**
     * Runs when the running child reports a pause or when no child is running. Both branches clear
     * currentChild and currentTask, so later pause and cancel calls take their no-task branches.
     */
    private fun pausePrepare() {
        if (needsPrepare) {
            needsPrepare = false
            // currentIndex was already advanced past the running child, e.g. 3 after starting
            // index 2, so this brings it back to 2; startNextDownload clamps a negative result to
            // 0.
            currentIndex -= 1
            Logger2.d(tag, "PREPARE:$currentIndex")
            updateStatus(DownloadStatus.PREPARE)
            listener?.onTaskPrepared(buildSnapShot()) // 通过监听者回调现在的下载状态
            // onReset is the only place the callback is dropped, so later finish events reach no
            // callback until setCallback is called again.
            callback?.onReset()
            callback = null
        } else {
            updateStatus(DownloadStatus.PAUSED)
            listener?.onTaskStarted(buildSnapShot()) // 通过监听者回调现在的下载状态
        }

        currentChild = null
        currentTask = null

    }

    /**
     * When engine.isEnabled() is true the work is posted to a background thread; otherwise it runs
     * on the caller's thread.
     */
    fun start() {
        Logger2.e(tag, "start")
        val started = engine.isEnabled()
        if (started)
            threadHelper.postBackground {
                runStart()
            }
        else
            startDownloading()
    }

    private fun runStart() {
        startDownloading()
    }

    private fun startDownloading() {
        // With no children the download ends at once as DOWNLOADED, since interrupted is false.
        if (childInfos.isNotEmpty()) {
            updateStatus(DownloadStatus.STARTED)
            listener?.onTaskResumed(buildSnapShot()) // 通过监听者回调现在的下载状态
            startNextDownload() // 开启下载一个子任务
        } else {
            Logger2.e(tag, "childInfos is empty")
            finishDownload(false)
        }
    }

    /**
     * 下载子任务
     */
    private fun startNextDownload() {
        // Children already in finishedIds are skipped by recursing, once per skipped child; going
        // past the last index finishes as DOWNLOADED.
        Logger2.e(tag, "startNextDownload $currentIndex")
        currentIndex = if (currentIndex < 0) 0 else currentIndex
        if (currentIndex < childInfos.size) {
            currentChild = childInfos[currentIndex]
            val child = currentChild
            child?.let {
                // Incremented before the child runs, which is why pausePrepare has to step back by
                // one to run it again.
                currentIndex++
                if (!isChildFinished(it.id)) {
                    val task = engine.createTask(request, it)
                    currentTask = task
                    val childSnapShot = childSnapshots[it.id]
                    // A child marked downloaded but without a channel is not restarted: its task
                    // is created but only the recovered-child confirmation path runs.
                    if (childSnapShot != null && isDownloadedButIncomplete(childSnapShot)) {
                        runRecoveredChild(childSnapShot, it.isRequiredChild, it.isLastChild, it.isStopIfFailed)
                    } else {
                        startChildTask(task)
                    }
                }else{
                    startNextDownload()
                }
            }
        } else {
            finishDownload(false)
        }
    }

    /**
     * The child listener is set before task.start() is called, and every event updates
     * childSnapshots before the controller acts on it.
     */
    private fun startChildTask(task: Task) {
        Logger2.e(tag, "startDownload # $currentChild")
        task.setListener(object : ChildDownloadListener {
            // Prepared, started and interrupted events each store the snapshot, set STARTED and
            // send a fresh aggregate through onTaskFinished as a progress report.
            override fun onPrepared(childSnapShot: ChildDownloadSnapShot) {
                storeChildSnapShot(childSnapShot, DownloadStatus.STARTED)
                updateStatus(DownloadStatus.STARTED)
                val snapShot = buildSnapShot()
                listener?.onTaskFinished(snapShot, childSnapShot.childId, task)
            }

            override fun onStarted(childSnapShot: ChildDownloadSnapShot) {
                storeChildSnapShot(childSnapShot, DownloadStatus.STARTED)
                updateStatus(DownloadStatus.STARTED)
                Logger2.e(tag, "child download start# $currentChild")
                val snapShot = buildSnapShot()
                listener?.onTaskFinished(snapShot, childSnapShot.childId, task)
            }

            override fun onPaused(childSnapShot: ChildDownloadSnapShot) {
                storeChildSnapShot(childSnapShot, DownloadStatus.PAUSED)
                pausePrepare()
            }

            override fun onResumed(childSnapShot: ChildDownloadSnapShot) {
                // Stores the child as DOWNLOADED and passes it to runRecoveredChild, which waits
                // on the confirmation only when isRequiredChild is true.
                storeChildSnapShot(childSnapShot, DownloadStatus.DOWNLOADED)
                updateStatus(DownloadStatus.STARTED)
                Logger2.e(tag, "child download success# $currentChild")
                val child = currentChild
                if (child != null)
                    runRecoveredChild(childSnapShot, child.isRequiredChild, child.isLastChild, child.isStopIfFailed)
            }

            override fun onDownloaded(childSnapShot: ChildDownloadSnapShot) {
                // Stored as INTERRUPTED and recorded as finished; isStopIfFailed then either ends
                // the whole download as interrupted or moves on to the next child.
                storeChildSnapShot(childSnapShot, DownloadStatus.INTERRUPTED)
                val child = currentChild
                if (child != null) {
                    recordChildFinished(childSnapShot.childId)
                    if (child.isStopIfFailed) {
                        finishDownload(true)
                    } else {
                        Logger2.d(tag, "${childSnapShot.childId} stopIfFailed false,continue.")
                        startNextDownload()
                    }
                }
            }

            override fun onFailed(childSnapShot: ChildDownloadSnapShot) {
                // A failure in any child cancels the whole download through cancelTask.
                storeChildSnapShot(childSnapShot, DownloadStatus.CANCELED)
                cancelTask()
            }

            override fun onInterrupted(childSnapShot: ChildDownloadSnapShot) {
                // Copies the stored downloadedBytes onto the incoming snapshot, so the aggregate
                // byte count keeps its earlier value after an interruption.
                val child = childSnapshots[childSnapShot.childId]
                child?.run {
                    childSnapShot.downloadedBytes = downloadedBytes
                }
                storeChildSnapShot(childSnapShot, DownloadStatus.PREPARE)
                updateStatus(DownloadStatus.STARTED)
                val selfSnapShot = buildSnapShot()
                listener?.onTaskFinished(selfSnapShot, childSnapShot.childId, task)
            }
        })
        task.start()
    }

    /**
     * Moves the id from unfinished to finished and reports it through onTaskError; calling it
     * twice for one id adds it to finishedIds twice.
     */
    private fun recordChildFinished(childId: String) {
        finishedIds.add(childId)
        unfinishedIds.remove(childId)
        listener?.onTaskError(buildSnapShot(), childId) //记录通过
    }

    /**
     * awaitCallback comes from isRequiredChild. When true, moving on waits until the listener
     * calls onCallSuccess; when false, it moves on at once, and a later onCallSuccess only sets
     * connectionType to 1 and records the child finished.
     */
    private fun runRecoveredChild(childSnapShot: ChildDownloadSnapShot,
                                  awaitCallback: Boolean,
                                  isLastChild: Boolean,
                                  stopIfFailed: Boolean) {
        listener?.onTaskBuilt(buildSnapShot(), childSnapShot.childId, object : DownloadError {
            override fun onCallSuccess() {
                // The success handling goes through threadHelper.postCallback before it reads or
                // changes controller state.
                threadHelper.postCallback({
                    Logger2.e(tag, "call success# ${childSnapShot.childId}")
                    val ss = childSnapshots[childSnapShot.childId]
                    ss?.connectionType = 1
                    recordChildFinished(childSnapShot.childId)
                    if (awaitCallback) {
                        if (isLastChild) {
                            finishDownload(false)// 如果当前任务是最后一个任务，结束整一个下载流程
                        } else {
                            startNextDownload()// 否则继续下载下一个子任务
                        }
                    }
                })
            }
        })
        if (!awaitCallback) {
            if (isLastChild) {
                finishDownload(false)// 如果当前任务是最后一个任务，结束整一个下载流程
            } else {
                startNextDownload()// 否则继续下载下一个子任务
            }
        }
    }

    /**
     * Overwrites the snapshot's own status with the status the caller chose before storing;
     * STARTED updates are not logged.
     */
    private fun storeChildSnapShot(childSnapShot: ChildDownloadSnapShot, status: DownloadStatus) {
        childSnapShot.status = status
        if (status != DownloadStatus.STARTED)
            Logger2.e(tag, "updateChildSnapShot  # $childSnapShot")
        childSnapshots[childSnapShot.childId] = childSnapShot
    }

    private fun isDownloadedButIncomplete(childSnapShot: ChildDownloadSnapShot): Boolean {
        // True only for a child that is downloaded but has no channel recorded.
        return if (childSnapShot.isDownloaded() && !childSnapShot.isDownloadedWithChannel()) {
            Logger2.d(tag, "isDownloadedButNotComplete # ${childSnapShot.childId}")
            true
        } else {
            false
        }
    }

    private fun isChildFinished(id: String): Boolean {
        return id in finishedIds
    }


    private fun updateStatus(status: DownloadStatus) {
        // Assigns and logs only on an actual change, so repeated STARTED events log once.
        if (this.status != status) {
            Logger2.d(tag, "updateCurrentDownloadStatus  #$status")
            this.status = status
        }
    }

    /**
     * Sets CANCELED, cancels the other children, then reports the stop through onTaskPaused.
     */
    private fun cancelTask() {
        updateStatus(DownloadStatus.CANCELED)
        cancelUnselectedChildren()
        listener?.onTaskPaused(buildSnapShot()) // 回调当前任务已停止
    }

    /**
     * Marks every child except currentTask's taskId as CANCELED right away; with no current task
     * the id is null, so every child is marked.
     */
    private fun cancelUnselectedChildren() {
        val cur = currentTask
        val id = cur?.taskId
        childInfos.forEach {
            if (it.id != id) {
                markChildCanceled(it.id)
            }
        }
        //取消其他子任务
        threadHelper.postBackground {
            cancelUnselectedChildrenAsync()
        }
    }

    /**
     * Creates a new engine task for each other child just to call cancel on it; currentTask is
     * read again here on the background thread.
     */
    private fun cancelUnselectedChildrenAsync() {
        val cur = currentTask
        val id = cur?.taskId
        childInfos.forEach {
            if (it.id != id) {
                val task = engine.createTask(request, it)
                task.cancel()
            }
        }
    }

    /**
     * Only children that already have a snapshot are replaced; the new CANCELED snapshot keeps
     * connectRecords and speedRecords, and its other fields come from the constructor.
     */
    private fun markChildCanceled(childId: String) {
        childSnapshots[childId]?.let {
            Logger2.d(tag, "updateChildCanceled  # $childId ")
            val snapshot = ChildDownloadSnapShot(childId, DownloadStatus.CANCELED)
            snapshot.connectRecords = it.connectRecords
            snapshot.speedRecords = it.speedRecords
            childSnapshots[childId] = snapshot
        }
    }

    /**
     * interrupted true gives INTERRUPTED and false gives DOWNLOADED; the final aggregate goes out
     * through onTaskCancelled and then callback.onFinish.
     */
    private fun finishDownload(interrupted: Boolean) {
        Logger2.e(tag, "finishDownload $interrupted")
        updateStatus(if (interrupted) {
            DownloadStatus.INTERRUPTED
        } else {
            DownloadStatus.DOWNLOADED
        })
        listener?.onTaskCancelled(buildSnapShot()) // 检查完成，通过监听者回调现在的下载状态
        callback?.onFinish()
    }

    /**
     * onFinish is called on finishing, pause and cancel; onReset only from pausePrepare when
     * needsPrepare was set.
     */
    interface TaskCallback {
        fun onFinish()
        fun onReset()
    }

    fun pause() {
        Logger2.e(tag, "pause")
        // With a running task the pause is handed to it and the state change comes later through
        // onPaused; with none, the state changes here and the request leaves downloadQueue.
        currentTask?.pause() ?: let {
            Logger2.e(tag, "exit prepare")
            pausePrepare()
            downloadQueue.remove(request.id) //不是downing状态移除在队列中的task
        }
        // Fires in both branches, before a running task has reported its pause.
        callback?.onFinish()
    }

    fun cancel() {
        // With a running task, the task's cancel decides what follows through its listener events;
        // with none, the cancel happens here and the request leaves downloadQueue.
        currentTask?.let {
            Logger2.e(tag, "cancel")
            it.cancel()
        } ?: kotlin.run {
            Logger2.d(tag, "cancel self")
            cancelTask()
            downloadQueue.remove(request.id) //不是downing状态移除在队列中的task
        }
        callback?.onFinish()
    }

    /**
     * With a running task, the reset waits for its onPaused, which reaches pausePrepare with
     * needsPrepare still set.
     */
    fun rePrepare() {
        Logger2.e(tag, "rePrepare")
        needsPrepare = true
        currentTask?.pause() ?: let {
            pausePrepare()
        }
    }

    fun setCallback(callback: TaskCallback) {
        this.callback = callback
    }

    /**
     * Copies the id lists and the child map into new collections, so later changes to the
     * controller do not alter a returned snapshot's lists or map.
     */
    fun buildSnapShot(): InnerDownloadSnapShot {
        val result = InnerDownloadSnapShot(request.id)
        result.status = DownloadStatus.valueOf(status.getStatu())
        result.finished = ArrayList(finishedIds)
        result.unFinished = ArrayList(unfinishedIds)
        result.childs = ConcurrentHashMap((childSnapshots))
        val child = currentChild
        if (child != null) {
            val snapShot = childSnapshots[child.id]
            if (snapShot != null) {
                // Error info is attached only while INTERRUPTED and speed only while STARTED or
                // DOWNLOADED, both read from the current child's snapshot.
                when (status) {
                    DownloadStatus.INTERRUPTED -> {
                        result.error = DownloadErrorInfo(child.id, snapShot.errorInfo)
                    }
                    DownloadStatus.STARTED, DownloadStatus.DOWNLOADED -> {
                        result.speed = snapShot.speed
                    }
                    else -> {}
                }
            }
        }

        val tasks = mutableListOf<String>()
        // working holds at most one id, the current child's.
        currentChild?.run { tasks.add(this.id) }
        result.working = tasks

        var totalSize = 0L
        var downloadedBytes = 0L
        // A child with a snapshot adds its totalBytes and downloadedBytes; a child without one
        // adds only its declared size to the total. E.g. child A at 40 of 100 bytes plus child B
        // with no snapshot and size 60 gives totalSize 160 and currentLength 40.
        childInfos.forEach { task ->
            val childSnapshot = childSnapshots[task.id]
            if (childSnapshot != null) {
                totalSize += childSnapshot.totalBytes
                downloadedBytes += childSnapshot.downloadedBytes
            }
            if (childSnapshot == null) totalSize += task.size
        }

        result.totalSize = totalSize
        result.currentLength = downloadedBytes
        result.percent = PercentUtil.percent(downloadedBytes, totalSize)
        return result
    }

    /**
     * Sends the current aggregate on demand, through the same onTaskInterrupted path used at
     * construction.
     */
    fun notifySnapShot() {
        listener?.onTaskInterrupted(buildSnapShot())
    }
}
