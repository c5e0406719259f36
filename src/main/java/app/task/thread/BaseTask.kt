/*
 * A skeleton Task that fixes its id at construction and holds the child download listener given to
 * setListener for subclasses. Error results are built through SnapShotHelper.createChildError.
 */
package app.task.thread

import com.nearme.thor.platform.listener.ChildDownloadErrorInfo
import com.nearme.thor.platform.listener.ChildDownloadListener
import com.nearme.thor.platform.listener.SnapShotHelper

/**
 * 任务基类
 *
 */
abstract class BaseTask(taskId: String) : Task {

    final override val taskId: String
    /**
     * Exposed as a plain Java field so subclasses read it directly; it stays null until
     * setListener is called.
     */
    @JvmField
    protected var listener: ChildDownloadListener? = null

    /**
     * 构造方法
     *
     * @param taskId 任务 id
     */
    init {
        this.taskId = taskId
    }

    override fun setListener(listener: ChildDownloadListener) {
        this.listener = listener
    }

    protected fun buildErrorResult(errorCode: Int, throwable: Throwable?): ChildDownloadErrorInfo {
        return SnapShotHelper.createChildError(errorCode,throwable)
    }

}
