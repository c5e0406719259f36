/*
 * Schedules download tasks from a shared TaskQueue onto a bounded set of DownloadWork workers.
 * Public DownloadManager calls post their work to workExecutor, the same ThreadHelper handed to
 * the engine at construction, so adds, cancels, pauses and limit changes run there rather than on
 * the caller's thread. canDownload is the exception: it reorders the queue immediately. Each new
 * task gets a DownloadTaskController stored on its queue entry. Workers start only while the
 * worker count is below both maxNumber and the queue size, and they report back through a
 * WorkListener that keeps the works list and workCount in step.
 */
package download

import app.percent.Logger2
import app.percent.ThreadHelper
import app.task.thread.Configurable
import app.task.thread.TaskExecutor
import com.nearme.thor.platform.listener.InnerDownloadSnapShot
import download.api.DownloadManager
import download.api.DownloadOrderRule
import download.api.DownloadTask
import java.util.ArrayList
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

/**
 * 下载线程调度器
 */
class DownloadPoolExecutor(
    downloadQueue: TaskQueue<DownloadTask>,
    _downloadEngine: TaskExecutor, downloadEngineConfig: Configurable?
) : DownloadManager {

    private val queue: TaskQueue<DownloadTask> = downloadQueue
    private var engine: TaskExecutor = _downloadEngine
    private var engineConfig: Configurable? = downloadEngineConfig
    private val tag: String = "DownloadPoolExecutor"
    /**
     * Upper bound on concurrent workers; it starts at 2 and applyMaxNumber keeps later values
     * between 1 and 10.
     */
    private var maxNumber: Int = 2
    /**
     * Incremented when a work is created and decremented only when a finishing work is still in
     * works, so it counts works created but not yet finished, including ones that have not yet
     * reported start.
     */
    private val workCount: AtomicInteger = AtomicInteger(0)

    /**
     * Works that have reported onWorkStart and not yet finished; updateMaxNumber compares the size
     * of this list, not workCount, with maxNumber.
     */
    private val works = ArrayList<DownloadWork>()
    private val workExecutor: ThreadHelper = ThreadHelper()

    //线程池配置
    init {
        // The engine receives the same workExecutor that this class posts its own requests to.
        engine.init(engineConfig, workExecutor)
    }

    private fun canStartWorker(): Boolean {
        // Both bounds apply: with maxNumber 3, two workers and a queue of two entries, no worker
        // starts because there is no more than one entry per worker.
        if (workCount.get() < maxNumber && workCount.get() < queue.size()) {
            return startNewWorker()
        }
        return false
    }

    private fun applyMaxNumber(newNumber: Int) {
        var newNumber: Int = newNumber
        // Clamps the requested limit before workers are added or cancelled to match it, so 0
        // becomes 1 and 15 becomes 10.
        if (newNumber < 1) {
            newNumber = 1
        } else if (newNumber > 10) {
            newNumber = 10
        }
        this.maxNumber = newNumber
        updateMaxNumber()
    }

    private fun refreshWorkerTask() {
        refreshWorker()
    }

    private fun addRequest(
        request: DownloadTask,
        orderRule: DownloadOrderRule?,
        snapShot: InnerDownloadSnapShot?
    ): Boolean {
        // A known id is not re-added. The order rule only repositions it, the existing controller
        // is told to notify its snapshot, and returning false stops executeRequest from starting
        // workers.
        if (queue.contains(request.id)) {
            Logger2.debug(
                tag,
                "addRequest: " + request.id + " # " + orderRule + " # already exist"
            )
            orderRule?.let {
                canDownload(request.id, it)
            }
            var entry = queue.getEntry(request.id)
            entry?.controller?.notifySnapShot()
            return false
        }
        // With an order rule the new entry is inserted at orderRule.index, otherwise it is
        // appended; either way a fresh controller is attached to the entry.
        if (orderRule != null) {
            queue.addAt(request, request.id, orderRule.index).controller =
                DownloadTaskController(request, engine, snapShot, queue, workExecutor)
        } else {
            queue.getOrAdd(request, request.id).controller =
                DownloadTaskController(request, engine, snapShot, queue, workExecutor)
        }
        return true
    }

    private fun cancelRequest(request: DownloadTask) {
        Logger2.debug(tag, "cancel " + request.id)
        val entry = queue.getEntry(request.id)
        if (entry != null) {
            entry.controller?.cancel()
        } else {
            // An unknown task is first queued with a controller, so the cancel still goes through
            // a controller.
            addRequest(request, null, null)
            queue.getEntry(request.id)?.controller?.cancel()
        }
    }


    private fun executeRequest(
        request: DownloadTask,
        orderRule: DownloadOrderRule?,
        snapShot: InnerDownloadSnapShot?
    ) {
        if (addRequest(request, orderRule, snapShot)) {
            Logger2.debug(
                tag,
                "execute: " + request + " # " + orderRule + " # " + queue.size() + " # " + workCount.get() + " # " + maxNumber
            )
            // When no worker can be started, a refresh-marked rule may still redirect a busy
            // worker toward the new task via refreshWorker.
            if (!canStartWorker()) {
                orderRule?.let {
                    if (orderRule.isRefreshDownload)
                        refreshWorker()
                }
            }
        }
    }

    /**
     * Returns the work with the largest getWorkload value and keeps the first one on ties, so with
     * workloads 3, 5, 5 the first 5 wins. With two or more works whose workloads are all zero it
     * returns null, because max starts at 0 and the test is strictly greater.
     */
    @Synchronized
    private fun getLastWork(): DownloadWork? {
        if (works.size == 0) {
            return null
        }
        if (works.size == 1) {
            return works[0]
        }
        // 取负载最大的 work
        var max = 0
        var finalWork: DownloadWork? = null
        works.forEach {
            val workload = it.getWorkload()
            if (workload > max) {
                max = workload
                finalWork = it
            }
        }
        Logger2.debug(
            tag,
            "getLastTaskWork: " + finalWork?.id + " # " + finalWork?.getWorkload()
        )
        return finalWork
    }

    private fun createWork(): DownloadWork {
        // The id joins the pre-increment count and the current time in milliseconds, so the first
        // work's id is 0_ followed by the timestamp.
        return DownloadWork(workCount.getAndIncrement().toString() + "_" + System.currentTimeMillis(),
            queue, object : DownloadWork.WorkListener {
                override fun onWorkStart(work: DownloadWork) {
                    Logger2.debug(tag, "work start # " + work.id)
                    works.add(work)
                }

                override fun onWorkFinish(work: DownloadWork) {
                    Logger2.debug(
                        tag,
                        "work finish # " + work.id + " # " + works.contains(work) + " # " + workCount.get()
                    )
                    // The contains check keeps workCount from being decremented twice for the same
                    // work.
                    if (works.contains(work)) {
                        Logger2.debug(tag, "remove:" + work.id)
                        works.remove(work)
                        workCount.decrementAndGet()
                    }
                }

                override fun onDownloadFinish(work: DownloadWork, downloadId: String) {
                    Logger2.info(tag, "onDownloadFinish #" + work.id + " # " + downloadId)
                }

                override fun checkNext(work: DownloadWork): Boolean {
                    Logger2.debug(
                        tag,
                        "work check Next # " + work.id + "#" + workCount.get() + " # " + maxNumber + " # " + works.contains(
                            work
                        )
                    )
                    if (!works.contains(work)) {
                        return false
                    }
                    // A work may go on to another task while workCount is at most maxNumber; a
                    // work already dropped from works is stopped.
                    return workCount.get() <= maxNumber
                }
            })
    }

    private fun pauseRequest(request: DownloadTask) {
        Logger2.debug(tag, "pause " + request.id)
        queue.getEntry(request.id)?.controller?.pause()
    }

    private fun refreshWorker() {
        // Looks at the first entry not marked running, without marking it.
        queue.takeFirst(false, false)?.let {
            val index: Int = queue.indexOf(it.task.id)
            Logger2.debug(
                tag,
                "try refreshWorker # " + it.task.id + " # " + index + " # " + works.size + " # " + maxNumber
            )
            // Only an idle entry within the first maxNumber positions qualifies. If the busiest
            // worker's workload is greater than that position, its workload is lowered to it: an
            // idle task at index 1 with maxNumber 2 and a busiest workload of 4 gives
            // adjustWorkload(1).
            if (index < maxNumber) {
                val lastWorker = getLastWork()
                val lastWorkerIndex: Int = lastWorker?.getWorkload() ?: 0
                if (lastWorkerIndex > index && lastWorker != null) {
                    Logger2.debug(
                        tag,
                        "will refresh  # " + lastWorker.id + " # " + index + " # " + lastWorkerIndex
                    )
                    lastWorker.adjustWorkload(index)
                }
            }
        }
    }

    private fun updateMaxNumber() {
        Logger2.info(tag, "updateMaxDownloadNumber " + works.size + " # " + maxNumber)
        // Recurses one worker at a time. It starts workers while works is smaller than maxNumber
        // and canStartWorker succeeds, or cancels one task on the busiest work while works is
        // larger. It stops when the sizes match or no step is possible.
        if (works.size == maxNumber) {
            return
        }
        if (works.size < maxNumber) {
            if (this.canStartWorker()) {
                this.updateMaxNumber()
            }
        } else if (works.size > maxNumber) {
            getLastWork()?.let {
                it.cancelOne()
                this.updateMaxNumber()
            }
        }
    }

    private fun startNewWorker(): Boolean {
        Logger2.debug(tag, "startNewWorker")
        // A worker is created only if an idle entry exists; the entry is not claimed here, and run
        // is called directly on the current thread.
        return if (queue.takeFirst(false, false) != null) {
            Logger2.debug(tag, "startNewWorker Y")
            val work: DownloadWork = createWork()
            work.run()
            true
        } else {
            false
        }
    }

    /**
     * 获取所有在任务队列中的下载任务
     */
    override fun getTasks(): List<DownloadTask> {
        return queue.getAll()
    }

    override fun setExecutor(executor: Executor?) {
        Logger2.debug(tag, "setWorkExecutor # " + executor)
        workExecutor.setExecutor(executor)
    }

    override fun pauseTask(task: DownloadTask) {
        workExecutor.post { pauseRequest(task) }
    }

    override fun start(
        task: DownloadTask,
        orderRule: DownloadOrderRule?,
        listener: InnerDownloadSnapShot?
    ) {
        workExecutor.post { executeRequest(task, orderRule, listener) }
    }

    override fun getMaxNumber(): Int {
        return maxNumber
    }

    override fun setMaxNumber(i: Int) {
        // The comparison uses the raw argument, so a value that clamps to the current limit still
        // posts applyMaxNumber.
        if (getMaxNumber() == i) {
            return
        }
        Logger2.debug(tag, "updateMaxDownloadNumber $i")
        workExecutor.post { applyMaxNumber(i) }
    }

    override fun removeTask(task: DownloadTask) {
        workExecutor.post { cancelRequest(task) }
    }

    override fun getActiveCount(): Int {
        // Counts every queued entry, whether running or not.
        return queue.size()
    }

    override fun canDownload(downloadId: String, orderRule: DownloadOrderRule): Boolean {
        Logger2.debug(tag, "updateOrder $downloadId # $orderRule")
        // The reorder runs on the caller's thread, and its result (whether the id was queued) is
        // returned; only the worker refresh is posted.
        val moveTo = queue.moveTo(downloadId, orderRule.index)
        if (orderRule.isRefreshDownload) {
            workExecutor.post { refreshWorkerTask() }
        }
        return moveTo
    }


}
