/*
 * Holds the download engine for an executor of CoreTask objects. applyConfig builds the engine
 * with a logging bridge and lets the configurer adjust the builder first, while getCore falls back
 * to a default-built engine when none exists yet. Each task created by newTask keeps a reference
 * back here to reach the engine and post callbacks.
 */
package app.download

import app.percent.Logger2
import app.task.thread.BaseTaskExecutor
import com.nearme.thor.core.file.DownloadEngine
import download.api.DownloadTask
import logging.Logger2 as EngineLogger

class CoreEngine : BaseTaskExecutor<CoreTask, EngineConfigurer?, TaskInfo>() {
	private val tag = "CoreEngine"

	private var core: DownloadEngine? = null

	/**
	 * Forwards the engine's debug, info and warn calls to Logger2 at the matching level, with the
	 * same tag and message.
	 */
	class LogBridge : EngineLogger {
		override fun d(tag: String, msg: String) {
			Logger2.debug(tag, msg, false)
		}

		override fun i(tag: String, msg: String) {
			Logger2.info(tag, msg, false)
		}

		override fun w(tag: String, msg: String) {
			Logger2.warn(tag, msg, false)
		}
	}

	private fun createLogger(): EngineLogger {
		return LogBridge()
	}

	fun getCore(): DownloadEngine {
		// Without a prior applyConfig, the engine is built without the debug logger; it is cached,
		// and a later applyConfig replaces it.
		return core ?: DownloadEngine.Builder().build().also { core = it }
	}

	override fun applyConfig(configurer: EngineConfigurer?) {
		Logger2.verbose(tag, "init # $configurer")
		var builder = DownloadEngine.Builder()
			.setDebugLogger(createLogger())
		configurer?.configure(builder)
		core = builder.build()
		Logger2.verbose(tag, "init core engine finish")
	}

	override fun newTask(request: DownloadTask, info: TaskInfo): CoreTask {
		Logger2.verbose(tag, "newTask # $info")
		return CoreTask(request.id, info, this)
	}

	/**
	 * Returns false unconditionally.
	 */
	override fun isEnabled(): Boolean {
		return false
	}
}
