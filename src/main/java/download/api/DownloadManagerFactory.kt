/*
 * Builds DownloadManager instances backed by DownloadPoolExecutor and forwards download records to
 * RecordReporter. Each createManager call makes its own DownloadQueue and CoreEngine, so managers
 * share neither.
 */
package download.api

import app.download.CoreEngine
import app.download.EngineConfigurer
import app.percent.DownloadRecord
import app.percent.RecordReporter
import download.DownloadPoolExecutor
import download.DownloadQueue

/**
 * 下载管理类工厂
 *
 */
object DownloadManagerFactory {

  /**
   * 创建下载管理类
   *
   * @param maxDownloadNumber 同时下载的最大数量
   * @return [DownloadManager]
   */
  fun createManager(maxDownloadNumber: Int,coreConfig: EngineConfigurer?): DownloadManager {
    val manager = DownloadPoolExecutor(DownloadQueue(), CoreEngine(),coreConfig)
    // The concurrency limit is applied through the interface setter after construction, not
    // through the constructor.
    manager.setMaxNumber(maxDownloadNumber)
    return manager
  }

  fun reportRecord(record: DownloadRecord){
    RecordReporter.report(record)
  }

}
