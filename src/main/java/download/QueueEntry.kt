/*
 * Pairs one queued task with its running flag and controller.
 */
package download

/**
 * A queued download, whether a work runs it, and the controller that runs it.
 */
class QueueEntry<T>(var task: T, var running: Boolean) {
    var controller: DownloadTaskController? = null
}
