/*
 * Callbacks for a whole download task's lifecycle, each given an InnerDownloadSnapShot. Only three
 * carry extra data: built gets a nullable key and result, finished gets a key and the task, and
 * error gets a nullable message.
 */
package com.nearme.thor.platform.listener

import result.DownloadResult
import app.task.thread.Task

/**
 * 下载任务状态回调。
 */
interface DownloadTaskListener {
    fun onTaskBuilt(snapShot: InnerDownloadSnapShot, key: String?, result: DownloadResult?)

    fun onTaskPrepared(snapShot: InnerDownloadSnapShot)

    fun onTaskStarted(snapShot: InnerDownloadSnapShot)

    fun onTaskPaused(snapShot: InnerDownloadSnapShot)

    fun onTaskFinished(snapShot: InnerDownloadSnapShot, key: String, task: Task)

    fun onTaskResumed(snapShot: InnerDownloadSnapShot)

    fun onTaskCancelled(snapShot: InnerDownloadSnapShot)

    fun onTaskError(snapShot: InnerDownloadSnapShot, message: String?)

    fun onTaskInterrupted(snapShot: InnerDownloadSnapShot)
}
