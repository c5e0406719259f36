/*
 * Turns a callback-driven patch download into one suspending call that returns a PatchState.
 * downloadPatch builds a request from the PatchObitDto and starts a task with a callback. It then
 * suspends until the callback sees a download-stage success, cancellation or interruption. A null
 * request resumes at once with PatchFailed. Cancelling the coroutine cancels the task, detaches
 * its callback and clears it.
 */
package com.oplus.appdetail.model.patch.repository

import com.heytap.cdo.security.domain.pellenix.PatchObitDto
import com.oplus.appdetail.download.DownloadClientManager
import com.oplus.appdetail.download.DownloadRequestFactory
import com.oplus.appdetail.model.patch.PatchDownloaded
import com.oplus.appdetail.model.patch.PatchCanceled
import com.oplus.appdetail.model.patch.PatchFailed
import com.oplus.appdetail.model.patch.PatchState
import kotlinx.coroutines.suspendCancellableCoroutine
import app.common.util.AppLog
import app.download.state.DownloadStates
import task.download.DownloadTask
import task.download.TaskCallback
import task.download.TaskSnapshot
import kotlin.coroutines.resume

class ApkPatchDownloadRepository {

    companion object {
        private const val TAG = "ApkPatchDownloadRepository"
    }

    suspend fun downloadPatch(
        dto: PatchObitDto,
        savePath: String
    ): PatchState = suspendCancellableCoroutine { continuation ->
        val callback = object : TaskCallback{
            override fun onTaskUpdated(task: DownloadTask?, snapshot: TaskSnapshot?) {
                // Updates without a task or snapshot are ignored, and the coroutine keeps waiting.
                if (task == null || snapshot == null) return
                val stageStatus = snapshot.stageStatus
                if ("download" == stageStatus.type) {
                    AppLog.debug(
                        TAG,
                        "onDownload: ${snapshot.downloadSnapshot}"
                    )
                    // Only these three states resume the coroutine; any other download-stage
                    // status is only logged, and waiting continues.
                    when (stageStatus) {
                        DownloadStates.success -> {
                            continuation.resume(PatchDownloaded)
                        }
                        DownloadStates.canceled -> {
                            continuation.resume(PatchCanceled)
                        }

                        DownloadStates.interrupted -> {
                            continuation.resume(PatchFailed)
                        }
                    }
                }
            }
        }

        var downloadTask: DownloadTask? = null
        val request = DownloadRequestFactory.createRequest(
            appId = dto.id,
            preCheckCode = dto.preCheckCode,
            checkCode = dto.checkCode,
            downUrl = dto.downloadUrl,
            savePath = savePath,
            fileSize = dto.size,
        )
        // With no request, no download starts, and the coroutine resumes immediately with
        // PatchFailed.
        if (request == null) {
            continuation.resume(PatchFailed)
        } else {
            downloadTask =
                DownloadClientManager.startDownload(request, callback)
            downloadTask.start()
        }

        // Reads downloadTask at cancellation time, so a task started above is cancelled, has its
        // callback removed and is cleared. After a null request, it does nothing.
        continuation.invokeOnCancellation {
            AppLog.debug(
                TAG,
                "invokeOnCancellation cancel download"
            )
            downloadTask?.cancel()
            downloadTask?.withCallback(null)
            downloadTask?.clear()
        }
    }
}
