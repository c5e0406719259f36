/*
 * Runs queued downloads one after another without a loop. next takes an idle entry and starts its
 * controller, and the controller's callback calls next again. A finished download is removed from
 * the queue, and the listener decides whether to continue. A download that gives way returns to
 * idle, and the work picks again. Both adjustWorkload and cancelOne act through rePrepare and rely
 * on that give-way path.
 */
package download

import app.percent.Logger2
import download.api.DownloadTask

/**
 * One worker of the pool: takes the first idle download of the queue, runs it through its
 * controller and, when the controller reports it finished, asks the pool whether to take the next.
 * The workload is the queue position of the download it runs (0 = head of the queue).
 */
class DownloadWork(
    val id: String,
    private val queue: TaskQueue<DownloadTask>,
    private val listener: WorkListener
) {

    interface WorkListener {
        fun onWorkStart(work: DownloadWork)
        fun onWorkFinish(work: DownloadWork)
        fun onDownloadFinish(work: DownloadWork, downloadId: String)
        fun checkNext(work: DownloadWork): Boolean
    }

    private val tag = "DownloadWork[$id]"

    @Volatile
    private var current: QueueEntry<DownloadTask>? = null

    /** Set by cancelOne: stop after the current download gives way. */
    @Volatile
    private var stopAfterCurrent = false

    fun run() {
        listener.onWorkStart(this)
        next()
    }

    private fun next() {
        if (stopAfterCurrent) {
            finish()
            return
        }
        val entry = queue.takeFirstIdle()
        val controller = entry?.controller
        // An entry without a controller is set back to idle and the work ends, leaving the entry
        // queued.
        if (entry == null || controller == null) {
            entry?.let { queue.setRunning(it.task.id, false) }
            finish()
            return
        }
        current = entry
        val downloadId = entry.task.id
        Logger2.d(tag, "run $downloadId")
        controller.setCallback(object : DownloadTaskController.TaskCallback {
            override fun onFinish() {
                current = null
                // Removed before the listener is told, so checkNext sees the queue without it.
                queue.remove(downloadId)
                listener.onDownloadFinish(this@DownloadWork, downloadId)
                if (listener.checkNext(this@DownloadWork)) {
                    next()
                } else {
                    finish()
                }
            }

            override fun onReset() {
                // The download gave way (re-prepared): it goes back to idle and keeps its place.
                current = null
                queue.setRunning(downloadId, false)
                next()
            }
        })
        // Started only after the callback is set, so an immediate finish still reaches it.
        controller.start()
    }

    private fun finish() {
        current = null
        listener.onWorkFinish(this)
    }

    fun getWorkload(): Int {
        val entry = current ?: return 0
        // Running the entry at index 3 gives 3. An id no longer found gives -1, which is clamped
        // to 0.
        return queue.indexOf(entry.task.id).coerceAtLeast(0)
    }

    /**
     * A download further up the queue (at index) waits: the running one gives way and this work
     * takes the first idle download, which is now the one at index.
     */
    fun adjustWorkload(index: Int) {
        Logger2.d(tag, "adjustWorkload $index")
        current?.controller?.rePrepare()
    }

    /** The pool has one work too many: this one stops after its download gives way. */
    fun cancelOne() {
        Logger2.d(tag, "cancelOne")
        // Set before rePrepare so that the onReset that follows finds it and finishes.
        stopAfterCurrent = true
        val controller = current?.controller
        if (controller != null) {
            controller.rePrepare()
        } else {
            // An idle work has nothing to give way, so it finishes at once.
            finish()
        }
    }
}
