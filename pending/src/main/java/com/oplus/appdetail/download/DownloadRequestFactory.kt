package com.oplus.appdetail.download

import app.common.util.AppLog
import app.download.file.ChildTaskInfo
import app.download.file.FileTypes
import app.download.state.DownloadStageRequest
import kotlin.jvm.JvmStatic
import task.download.DownloadRequest

object DownloadRequestFactory {

    /**
     * Returns null when building fails; the exception is only logged at debug level.
     */
    @JvmStatic
    fun createRequest(
        pkg: String?,
        splitName: String?,
        revisionCode: String?,
        dpkPath: String?,
        patchFileName: String,
        versionCode: Long
    ): DownloadRequest? = runCatching {
        val build = DownloadRequest.newBuilder().apply {
            setPkgName(pkg)
            // The top-level session id is empty and the version is 0; the real versionCode travels
            // on the child request.
            setSessionId("")
            setVersionCode(0)
            // The mime type gets ".patch" appended, so "base" becomes "base.patch", the same name
            // getPatchFilePath produces.
            val childBuild = ChildTaskInfo.newBuilder()
                .setResourceType(pkg)
                .setVersionCode(versionCode)
                .setFileType(dpkPath)
                .setSplitName(splitName)
                .setRevisionCode(revisionCode)
                .setProcessor(FileTypes.PackageTypes.patch)
                .setMimeType("$patchFileName.patch")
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
