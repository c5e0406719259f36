/*
 * Runs one file download through the engine's FileCall and turns engine callbacks into
 * ChildDownloadSnapShot events for the base task's listener. start first reports a PREPARE
 * snapshot, then builds a FileRequest from TaskInfo on demand and attaches a FileCallListener. The
 * stopped flag is shared by start, pause, cancel and the failure callback: a pause or cancel
 * raised from the PREPARE callback keeps start from going on, and later engine failures are
 * dropped. Success and failure notifications go through the engine's postRunnable, and
 * lastResponse keeps the newest engine response so later snapshots can reuse it.
 */
package app.download

import app.percent.Logger2
import app.task.thread.BaseTask
import com.nearme.thor.core.api.exception.DownloadException
import com.nearme.thor.core.api.increment.FileBlock
import com.nearme.thor.core.file.BlockInfo
import com.nearme.thor.core.file.FileCall
import com.nearme.thor.core.file.FileCallListener
import com.nearme.thor.core.file.FileRequest
import com.nearme.thor.core.file.FileRequest.SplitConfig
import com.nearme.thor.core.file.FileResponse
import com.nearme.thor.platform.listener.ChildDownloadErrorInfo
import com.nearme.thor.platform.listener.ChildDownloadSnapShot
import com.nearme.thor.platform.listener.DownloadStatus
import java.io.File

class CoreTask(private val requestId: String, info: TaskInfo, private val engine: CoreEngine) : BaseTask(info.id) {
	private val tag = "CoreTask"

	/**
	 * Stays null until initRequest succeeds; getFileCall retries initialisation on each access
	 * while it is null.
	 */
	private var fileCall: FileCall? = null
	/**
	 * Updated by buildSnapshot on each non-null response; pause reuses it for progress, and
	 * null-response snapshots read their speed and connect records from it.
	 */
	private var lastResponse: FileResponse? = null


	/**
	 * Hooks into block splitting and per-block progress: adaptBlocks runs once each time a request
	 * is built, the other two are driven by the FileCallListener block callbacks.
	 */
	interface BlockListener {
		/**
		 * 初始化配置前会调用此方法获取分块情况
		 * @param defaultConfig 用户自定义的分块配置
		 * @return 新的分块配置指令
		 */
		fun adaptBlocks(defaultConfig: List<FileBlock>?): List<FileBlock>

		/**
		 * 块完成的回调
		 */
		fun onBlockDone(info: BlockInfo)

		fun onBlockProgress(
			datas: List<BlockInfo>?,
			info: BlockInfo,
			totalLength: Long
		)
	}

	private var blockListener: BlockListener? = null


	private val taskInfo = info

	/**
	 * Set by pause and cancel, cleared at the top of start.
	 */
	private var stopped = false
	private fun initRequest() {
		try {
			//读取下配置看是否设置了分块配置
			val splitStrategy = engine.getCore().config.splitStrategy
			var adapterBlocks = blockListener?.adaptBlocks(taskInfo.fileBlocks)
			Logger2.error(tag, "get adapterBlocks $adapterBlocks")
			//根据用户的自定义分块获取分块策略
			var useBlocks = adapterBlocks ?: taskInfo.fileBlocks
			var config = SplitConfig.defaultConfig()
			if (useBlocks != null) {
				config = SplitConfig.newBuilder().setFileBlocks(useBlocks).build()
			} else if (splitStrategy != null) {
				config = SplitConfig.newBuilder()
					.setSplitMode(splitStrategy.splitMode)
					.setFixedBlockSize(splitStrategy.blockSize)
					.setThreadCount(splitStrategy.threadCount).build()
			}
			// The target file is saveDir joined with fileName. The extra passed is
			// taskInfo.notifyConfig, whose getter in TaskInfo always returns null.
			var request = FileRequest.newBuilder()
				.setFile(File(taskInfo.saveDir, taskInfo.fileName))
				.setId(taskInfo.id)
				.setMd5(taskInfo.checkCode)
				.setPreMd5(taskInfo.preCheckCode)
				.setUrl(taskInfo.downloadUrl)
				.setThreadCount(taskInfo.threadCount)
				.setExpectNetChannelType(taskInfo.expectNetworkType)
				.setTotalLength(taskInfo.size)
				.setSplitConfig(config)
				.setDeleteTmpFile(taskInfo.deleteTmpFile)
				.setErrorHandler(taskInfo.retryAdviser)
				.setHeaders(taskInfo.header)
				.setExtra(taskInfo.notifyConfig)
				.setInterceptor(taskInfo.retryListener)
				.setNetChannelProvider(taskInfo.changeNetChannelType)
				.setRateLimiter(taskInfo.limitSpeed)
				.setSessionId(taskInfo.sessionId)
				.build()
			Logger2.error(tag, "init request：$request")
			this.fileCall = engine.getCore()
				.createTask(request)
		} catch (t: Throwable) {
			// On failure fileCall stays null, and an INTERRUPTED snapshot with error code 1001
			// goes to onDownloaded.
			Logger2.error(tag, "init request falied：$t")
			listener?.onDownloaded(
				buildErrorSnapshot(
					DownloadStatus.INTERRUPTED,
					buildErrorResult(1001, t)
				)
			)
		}
	}

	/**
	 * Synchronized on the task, so concurrent callers cannot interleave their reads and writes of
	 * lastResponse.
	 */
	@Synchronized
	private fun buildSnapshot(
		response: FileResponse?,
		status: DownloadStatus
	): ChildDownloadSnapShot {
		// totalBytes starts at taskInfo.size and is replaced only by a non-zero response length:
		// size 5000 with a response length of 0 stays 5000.
		val result = ChildDownloadSnapShot(taskId).also { it.totalBytes = taskInfo.size }
		var error: DownloadException? = null
		result.url = taskInfo.downloadUrl
		if (response != null) {
			if (response.totalLength != 0L) {
				result.totalBytes = response.totalLength
			}
			result.downloadedBytes = response.currentLength
			result.percent = response.percent
			result.speed = response.speed
			// A missing temp path becomes an empty string.
			result.filePath = response.tmpFilePath ?: ""
			error = response.error
			result.channelType = response.networkType
			response.extra?.let {
				result.speedRecords = DownloadSnapShotConverter.convertSpeedRecords(it.speedRecords)
				result.connectRecords =
					DownloadSnapShotConverter.convertConnectRecords(it.connectInfos)
			}
			lastResponse = response
		} else if (lastResponse != null) {
			lastResponse?.extra?.let {
				result.speedRecords = DownloadSnapShotConverter.convertSpeedRecords(it.speedRecords)
				result.connectRecords =
					DownloadSnapShotConverter.convertConnectRecords(it.connectInfos)
			}
		}
		// DOWNLOADED gets error info with code 0 and INTERRUPTED gets code 1000, each carrying the
		// response's error, which is null without a response; other statuses get no error info.
		if (status === DownloadStatus.DOWNLOADED) {
			result.errorInfo = buildErrorResult(0, error)
		}
		if (status === DownloadStatus.INTERRUPTED) {
			result.errorInfo = buildErrorResult(1000, error)
		}
		return result
	}

	/**
	 * Carries only the task id, the expected size and the given error, with no progress fields.
	 */
	private fun buildErrorSnapshot(
		status: DownloadStatus,
		errorInfo: ChildDownloadErrorInfo
	): ChildDownloadSnapShot {
		val result = ChildDownloadSnapShot(taskId).also { it.totalBytes = taskInfo.size }
		result.errorInfo = errorInfo
		return result
	}

	private fun getFileCall(): FileCall? {
		if (this.fileCall == null) {
			//这里初始化一下
			Logger2.error(tag, "fileCall is null")
			initRequest()
		}
		return this.fileCall
	}

	/**
	 * getFileCall may build the request just to cancel it. The CANCELED snapshot passes no
	 * response and is delivered through onFailed.
	 */
	override fun cancel() {
		Logger2.error(tag, "cancel:$taskId")
		stopped = true
		getFileCall()?.cancel()
		listener?.onFailed(buildSnapshot(null, DownloadStatus.CANCELED))
	}

	override fun pause() {
		Logger2.error(tag, "pause:$taskId")
		stopped = true
		getFileCall()?.pause()
		// Passing lastResponse lets the PAUSED snapshot show the latest progress.
		listener?.onPaused(buildSnapshot(lastResponse, DownloadStatus.PAUSED))
	}

	override fun start() {
		try {
			stopped = false
			if (this.fileCall == null) {
				//首次启动先回调准备状态，再初始化请求
				listener?.onInterrupted(buildSnapshot(null, DownloadStatus.PREPARE))
				// A listener that pauses or cancels in reaction to PREPARE sets stopped, so the
				// request is never built.
				if (stopped) {
					Logger2.error(tag, "$taskId is stop,will not start")
					return
				}
				initRequest()
			}
			// Also guards later starts, where fileCall already exists and the PREPARE step is
			// skipped.
			if (stopped) {
				Logger2.error(tag, "$taskId is stop,will not start")
				return
			}
			Logger2.error(tag, "start:$taskId")
			// Each start installs a fresh listener on the same FileCall.
			getFileCall()?.setListener(object : FileCallListener {
				override fun onStart(call: FileCall, response: FileResponse) {
					Logger2.error(tag, "onStart ${call}")
					listener?.onStarted(buildSnapshot(response, DownloadStatus.STARTED))
				}

				override fun onPause(call: FileCall, response: FileResponse) {
					Logger2.verbose(tag, "onPause call:$call # response:$response")
				}

				override fun onFinish(call: FileCall, response: FileResponse) {
					// The finish callback is reported through onPrepared with STARTED status.
					listener?.onPrepared(buildSnapshot(response, DownloadStatus.STARTED))
				}

				override fun onBlockStart(call: FileCall, info: BlockInfo) {
					blockListener?.let {
						// Passes the whole stored block list from the breakpoint store along with
						// the block that moved on.
						val stores = call.breakpointStore.query(call.request).blockInfoList
						it.onBlockProgress(
							stores,
							info,
							call.totalLength
						)
					}
				}

				override fun onBlockComplete(call: FileCall, info: BlockInfo) {
					blockListener?.onBlockDone(info)
				}

				override fun onSuccess(call: FileCall, response: FileResponse) {
					// The notification is handed to the engine's postRunnable instead of being
					// invoked inline.
					engine.postRunnable { notifySuccess(call, response) }
				}

				override fun onFailed(call: FileCall, response: FileResponse) {
					// After pause or cancel, engine failures are dropped, so no INTERRUPTED
					// follows a PAUSED or CANCELED report.
					if (stopped) {
						Logger2.error(tag, "$taskId is stop,will not failed")
						return
					}
					engine.postRunnable { notifyFailed(call, response) }
				}

				private fun notifyFailed(call: FileCall, response: FileResponse) {
					Logger2.error(tag, "onFailed call:$call # exception:${response.error}")
					listener?.onDownloaded(buildSnapshot(response, DownloadStatus.INTERRUPTED))
				}

				private fun notifySuccess(call: FileCall, response: FileResponse) {
					Logger2.error(tag, "onSuccess call:$call # response:$response")
					listener?.onResumed(buildSnapshot(response, DownloadStatus.DOWNLOADED))
				}
			})
		} catch (t: Throwable) {
			// Any throwable during start is reported as INTERRUPTED with error code 1.
			listener?.onDownloaded(
				buildErrorSnapshot(
					DownloadStatus.INTERRUPTED,
					buildErrorResult(1, t)
				)
			)
		}

	}

}
