/*
 * Keeps download tasks in an ordered queue. idOrder holds ids in scheduling order, and entries
 * maps each id to its QueueEntry, which carries the task and a running flag. Insertions and moves
 * change an id's position in the order list, while takeFirst scans that order to find the first
 * idle or running entry. Every method except takeFirstIdle is synchronized on the queue, and
 * takeFirstIdle delegates to the synchronized takeFirst.
 */
package download

import app.percent.Logger2
import download.api.DownloadTask
import java.util.HashMap
import java.util.LinkedList

/**
 * 下载任务队列
 */
class DownloadQueue : TaskQueue<DownloadTask> {

    private val tag: String = "DownloadQueue"

    private val idOrder = LinkedList<String>()

    private val entries: HashMap<String, QueueEntry<DownloadTask>> = hashMapOf()

    @Synchronized
    override fun getAll(): MutableList<DownloadTask> {
        val list = mutableListOf<DownloadTask>()
        idOrder.forEach { id ->
            entries[id]?.task?.let { list.add(it) }
        }
        return list
    }

    @Synchronized
    override fun setRunning(id: String, running: Boolean) {
        entries[id]?.running = running
    }

    @Synchronized
    override fun contains(id: String): Boolean {
        // An id counts as present only when it is in both the order list and the map.
        return idOrder.contains(id) && entries.containsKey(id)
    }

    @Synchronized
    override fun moveTo(id: String, index: Int): Boolean {
        if (entries.containsKey(id)) {
            idOrder.remove(id)
            // The index is applied after the id is removed, so moving a to 2 in a, b, c gives b,
            // c, a, and any index at or beyond the size appends.
            if (index < idOrder.size) {
                idOrder.add(index, id)
            } else {
                idOrder.add(id)
            }
            return true
        }
        return false
    }

    @Synchronized
    override fun takeFirst(
        running: Boolean, setRunning: Boolean
    ): QueueEntry<DownloadTask>? {
        var isRunning: Boolean
        var entry: QueueEntry<DownloadTask>?
        idOrder.forEach { id ->
            entry = entries[id]
            isRunning = entry?.running ?: false
            // Returns the first entry in order whose running flag equals the requested one. With
            // setRunning it also marks that entry running, which is how takeFirstIdle claims a
            // task.
            if (entry != null && running == isRunning) {
                if (setRunning) {
                    entry?.running = true
                }
                Logger2.info(tag, "getFirst:$id")
                return entry
            }
        }
        return null
    }

    @Synchronized
    override fun getEntry(id: String): QueueEntry<DownloadTask>? {
        return entries[id]
    }

    override fun takeFirstIdle(): QueueEntry<DownloadTask>? {
        return takeFirst(false, true)
    }

    @Synchronized
    override fun indexOf(taskId: String?): Int {
        return taskId?.let {
            idOrder.forEachIndexed { index: Int, id: String ->
                if (taskId == id) {
                    // Returns -1 for a null id or one not in the order list.
                    return index
                }
            }
            -1
        } ?: -1
    }

    @Synchronized
    override fun getOrAdd(task: DownloadTask, id: String): QueueEntry<DownloadTask> {
        val entry = entries[id]
        // An existing id keeps its position and running flag and only gets the new task.
        if (entry != null) {
            entry.task = task
            return entry
        }
        return QueueEntry(task, false).also {
            entries[id] = it
            idOrder.add(id)
        }
    }

    @Synchronized
    override fun addAt(task: DownloadTask, id: String, index: Int): QueueEntry<DownloadTask> {
        val entry = entries[id]
        // An existing entry is moved to index and its task replaced; a new entry starts idle.
        if (entry != null) {
            moveTo(id, index)
            entry.task = task
            return entry
        }
        return QueueEntry(task, false).also {
            entries[id] = it
            if (index < idOrder.size) {
                idOrder.add(index, id)
            } else {
                idOrder.add(id)
            }
        }
    }

    @Synchronized
    override fun remove(id: String) {
        idOrder.remove(id)
        entries.remove(id)
    }

    @Synchronized
    override fun size(): Int {
        return idOrder.size
    }

}
