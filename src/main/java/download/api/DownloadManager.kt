/*
 * Declares the download manager contract: choosing the executor and concurrency limit, reading the
 * active count, checking whether an id may download under an order rule, and starting, pausing,
 * removing and listing tasks.
 */
package download.api

import com.nearme.thor.platform.listener.InnerDownloadSnapShot
import java.util.concurrent.Executor

/**
 * @description 下载管理类
 */
interface DownloadManager {

  fun setExecutor(executor: Executor?)

  fun getMaxNumber(): Int

  fun setMaxNumber(i: Int)

  fun getActiveCount(): Int

  fun canDownload(downloadId: String, orderRule: DownloadOrderRule): Boolean

  fun pauseTask(task: DownloadTask)

  fun start(task: DownloadTask, orderRule: DownloadOrderRule?, snapShot: InnerDownloadSnapShot?)

  fun removeTask(task: DownloadTask)

  fun getTasks(): List<DownloadTask>
}
