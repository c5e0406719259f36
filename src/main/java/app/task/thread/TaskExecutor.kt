package app.task.thread

import app.task.info.BaseTaskInfo
import download.api.DownloadTask
import app.percent.ThreadHelper

/**
 * 工作线程，负责执行实际的任务
 */
interface TaskExecutor {

    /**
     * 初始化
     */
    fun init(config: Configurable?, threadHelper: ThreadHelper)

    /**
     * 创建任务
     *
     * @param request
     * @param taskInfo 任务下载信息
     * @return 任务
     */
    fun createTask(request: DownloadTask, taskInfo: BaseTaskInfo): Task

    /**
     * 是否可用
     * @return 是否可用
     */
    fun isEnabled(): Boolean
}
