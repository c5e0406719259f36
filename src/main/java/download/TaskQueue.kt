/*
 * Declares the id-keyed queue that DownloadWork draws from: take the first idle entry, flip
 * running flags, look up positions, and remove downloads by id once they finish.
 */
package download

/**
 * Ordered queue of downloads keyed by id; each entry says whether a work is running it.
 */
interface TaskQueue<T> {
    fun getAll(): MutableList<T>
    fun setRunning(id: String, running: Boolean)
    fun contains(id: String): Boolean
    fun moveTo(id: String, index: Int): Boolean
    fun takeFirst(running: Boolean, setRunning: Boolean): QueueEntry<T>?
    fun getEntry(id: String): QueueEntry<T>?
    fun takeFirstIdle(): QueueEntry<T>?
    fun indexOf(taskId: String?): Int
    fun getOrAdd(task: T, id: String): QueueEntry<T>
    fun addAt(task: T, id: String, index: Int): QueueEntry<T>
    fun remove(id: String)
    fun size(): Int
}
