/*
 * Wraps a DownloadInfo with an optional listener. id is read from info.downloadId once at
 * construction and does not follow later changes.
 */
package download.api

import com.nearme.thor.platform.listener.DownloadTaskListener
import download.info.DownloadInfo

/**
 * @description 下载任务包装实体类
 */
open class DownloadTask(val info: DownloadInfo) {

  var listener: DownloadTaskListener? = null

  val id: String = info.downloadId
}
