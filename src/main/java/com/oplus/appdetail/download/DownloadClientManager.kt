/*
 * Sets up one shared download client on first use and starts patch downloads through it.
 * startDownload calls ensureDownloadClientReady, which creates the files and patch directories,
 * initializes the download SDK, and then applies a fixed RequestConfig and a concurrency limit.
 * The path helpers work under <filesDir>/patch, the same directory the config uses as its task
 * name.
 */
package com.oplus.appdetail.download

import app.detail.util.FileUtils
import app.download2.DownloadClient
import com.nearme.common.util.AppUtil
import java.io.File
import task.download.DownloadRequest
import task.download.DownloadTask
import task.download.RequestConfig
import task.download.TaskCallback
import task.download.TaskManager

object DownloadClientManager {

    private val downloadClient: TaskManager by lazy(LazyThreadSafetyMode.NONE) {
        DownloadClient()
    }

    /**
     * Returns at once when the client already has a config, so setup runs only while config is
     * null. The SDK is injected before the config is applied.
     */
    private fun ensureDownloadClientReady() {
        val client = downloadClient
        if (client.config != null) return

        val appContext = AppUtil.getAppContext()
        val filesDir = appContext.filesDir
        if (!filesDir.exists()) {
            filesDir.mkdirs()
        }

        val patchDir = File(filesDir, "patch")
        if (!patchDir.exists()) {
            patchDir.mkdirs()
        }

        val context = AppUtil.getAppContext()
        DownloadSdkInitializer.initSdk(context)

        val config = RequestConfig.newBuilder()
            .setTaskName(patchDir.absolutePath)
            .setRetryEnabled(false)
            .setThreadCount(4)
            .setAutoStart(true)
            .setBackground(false)
            .setRequestTimeout(100)
            .setMinSpeed(0.01f)
            .setMaxSpeed(2.1474836E9f)
            .setReserved(false)
            .setCacheEnabled(true)
            .setMaxRetry(3)
            .setPriority(0)
            .build()

        client.withConfig(config)
        client.setConcurrency(3)
    }

    /**
     * Empties <filesDir>/patch. Any exception is caught and returned inside the Result instead of
     * being thrown.
     */
    fun getPatchDirectory() = runCatching {
        val appContext = AppUtil.getAppContext()
        val patchDir = appContext.filesDir.absolutePath + "/patch"
        FileUtils.clearDirectory(patchDir)
    }

    /**
     * For "base" this returns <filesDir>/patch/base.patch.
     */
    fun getPatchFilePath(baseFileName: String): String {
        val appContext = AppUtil.getAppContext()
        return appContext.filesDir.absolutePath + "/patch/" + baseFileName + ".patch"
    }

    /**
     * The callback is attached before start() so it is already in place when the task begins.
     */
    fun startDownload(request: DownloadRequest, listener: TaskCallback): DownloadTask {
        ensureDownloadClientReady()

        val task = downloadClient.createTask(request)
        task.withCallback(listener)
        task.start()
        return task
    }
}
