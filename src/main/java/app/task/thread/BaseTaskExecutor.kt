/*
 * A generic TaskExecutor that casts the config and task info to subclass types before handing them
 * to applyConfig and newTask. Work is run on the ThreadHelper passed to init.
 */
package app.task.thread

import app.percent.ThreadHelper
import download.api.DownloadTask
import app.task.info.BaseTaskInfo

/**
 * 任务执行线程基类
 *
 */
abstract class BaseTaskExecutor<T : Task, E : Configurable?, G : BaseTaskInfo> :
    TaskExecutor {

    private var threadHelper: ThreadHelper? = null

    override fun init(config: Configurable?, threadHelper: ThreadHelper) {
        applyConfig(config as E)
        this.threadHelper = threadHelper
    }

    /**
     * 应用配置
     *
     * @param config
     */
    abstract fun applyConfig(config: E)

    override fun createTask(request: DownloadTask, taskInfo: BaseTaskInfo): Task {
        return newTask(request, taskInfo as G)
    }

    /**
     * 创建任务实例
     */
    abstract fun newTask(request: DownloadTask, taskInfo: G): T

    /**
     * 向线程添加任务
     *
     * @param r 任务
     */
    fun postRunnable(r: Runnable) {
        // 使用自定义线程
        if (this.threadHelper != null) {
            // Until init has stored a helper, runnables run synchronously on the calling thread.
            threadHelper!!.post(r)
            // 使用默认线程
        } else {
            r.run()
        }
    }
}
