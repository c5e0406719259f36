package app.task.thread

import com.nearme.thor.platform.listener.ChildDownloadListener

/**
 * 任务
 *
 */
interface Task {

    /**
     * 获取任务 id
     *
     * @return id of task
     */
    val taskId: String

    /**
     * 设置子下载结果回调
     */
    fun setListener(listener: ChildDownloadListener)

    /** 开始 */
    fun start()

    /** 暂停 */
    fun pause()

    /** 取消 */
    fun cancel()
}
