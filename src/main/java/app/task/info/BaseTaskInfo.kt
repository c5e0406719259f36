/*
 * Constructor arguments are copied into mutable properties; sortOrder and isRequiredChild are
 * computed views over index and isWaitProcessResult, so changing either backing field changes what
 * the queue reads.
 */
package app.task.info

/**
 * What the download queue needs to know of one child download: its place in the order
 * ([sortOrder], from index), what a failure does ([isStopIfFailed]), whether the queue waits for
 * the stage's confirmation after the file is downloaded ([isRequiredChild]), and where it goes.
 */
open class BaseTaskInfo(
    index: Int,
    stopIfFailed: Boolean,
    stopIfSuccess: Boolean,
    waitFinalCallback: Boolean,
    id: String,
    saveDir: String,
    fileName: String,
    size: Long
) {
    var index: Int = index
    var isStopIfFailed: Boolean = stopIfFailed
    /**
     * Kept as given; no derived property reads it.
     */
    var isStopIfSuccess: Boolean = stopIfSuccess
    /**
     * Stored from waitFinalCallback and read again as isRequiredChild.
     */
    var isWaitProcessResult: Boolean = waitFinalCallback
    var id: String = id
    var saveDir: String = saveDir
    var fileName: String = fileName
    var size: Long = size

    /** Set by DownloadInfo.addChildTask: true for the child that comes last in the order. */
    var isLastChild: Boolean = true

    val sortOrder: Int
        get() = index

    val isRequiredChild: Boolean
        get() = isWaitProcessResult
}
