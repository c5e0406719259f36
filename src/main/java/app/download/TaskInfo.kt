/*
 * Describes one download for CoreTask, which copies these fields into a FileRequest. The shared
 * fields go to BaseTaskInfo; the rest are request settings: checksums, network type, thread count,
 * retry and network-switch hooks, a rate limiter, an optional block list and a session id. The
 * network provider, limiter, block list and session id are mutable, so they can still change
 * before CoreTask builds its request. extras is kept private and not read here.
 */
package app.download

import app.task.info.BaseTaskInfo
import com.nearme.thor.core.api.connection.NetChannelType
import com.nearme.thor.core.api.exception.MessageTransformer
import com.nearme.thor.core.api.increment.FileBlock
import com.nearme.thor.core.file.FileRequest
import app.download5.NetChannelProvider
import app.download.listener.DownloadListener
import app.download.limit.RateLimiter

open class TaskInfo(
    index: Int,
    stopIfFailed: Boolean,
    stopIfSuccess: Boolean,
    waitFinalCallback: Boolean,
    id: String,
    val downloadUrl: String,
    saveDir: String,
    fileName: String,
    size: Long,
    /**
     * 文件对应的md5, 完整性校验
     */
    val checkCode: String,
    val preCheckCode: String,
    val expectNetworkType: NetChannelType,
    val threadCount: Int,
    val deleteTmpFile: Boolean,
    val retryAdviser: MessageTransformer?,
    /**
     * 该下载任务的header信息
     */
    val header: Map<String, String>?,
    notifyConfig: FileRequest.RequestExtra?,
    /**
     * 重试的拦截
     */
    val retryListener: DownloadListener?,
    /**
     * 网络库切换的拦截
     */
    var changeNetChannelType: NetChannelProvider?,
    /**
     * 速率限制器
     */
    var limitSpeed: RateLimiter?,
    /**
     * 分块配置
     */
    var fileBlocks: List<FileBlock>?,
    var sessionId: String,
    private val extras: HashMap<String, Any>?
) : BaseTaskInfo(index, stopIfFailed, stopIfSuccess, waitFinalCallback, id, saveDir, fileName, size) {

    // 传入的通知配置不会被保留，始终返回null
    val notifyConfig: FileRequest.RequestExtra?
        get() = null

    /**
     * An empty companion, which gives extension functions a TaskInfo-level receiver.
     */
    companion object
}
