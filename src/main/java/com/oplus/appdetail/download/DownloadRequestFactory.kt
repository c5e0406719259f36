package com.oplus.appdetail.download

import app.common.util.AppLog
import app.download.file.ChildTaskInfo
import app.download.file.FileTypes
import app.download.state.DownloadStageRequest
import java.io.File
import kotlin.jvm.JvmStatic
import task.download.DownloadRequest

object DownloadRequestFactory {

    /**
     * Returns null when building fails; the exception is only logged at debug level.
     */
    @JvmStatic
    fun createRequest(
        appId: String?,
        preCheckCode: String?,
        checkCode: String?,
        downUrl: String?,
        savePath: String,
        fileSize: Long
    ): DownloadRequest? = runCatching {
        val saveFile = File(savePath)
        val build = DownloadRequest.newBuilder().apply {
            // The request and its one child share the patch's id; the top-level session id is
            // empty and the version is 0.
            setId(appId)
            setPkgName(appId)
            setVersionCode(0)
            // The child is saved at savePath (for "base" that is <filesDir>/patch/base.patch, the
            // name getPatchFilePath produces) and checked against checkCode (MD5) once downloaded.
            val childBuild = ChildTaskInfo.newBuilder()
                .setId(appId)
                .setDownloadUrl(downUrl)
                .setSaveDir(saveFile.parent)
                .setFileName(saveFile.name)
                .setCheckCode(checkCode)
                .setPreCheckCode(preCheckCode)
                .setSize(fileSize)
                .setFileType(FileTypes.PackageTypes.patch)
                .build()

            // A single stage, "first", holding exactly one child request.
            val stageRequest = DownloadStageRequest.builder()
                .setStageId("first")
                .addChildRequest(childBuild)
                .build()
            setStageRequest(stageRequest)
        }
        build.build()
    }.onFailure { e ->
        AppLog.debug("RequestUtil", e.toString())
    }.getOrNull()
}
