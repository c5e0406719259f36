/*
 * Callbacks for each state change of one child download, each given that child's snapshot with its
 * status, progress and error details.
 */
package com.nearme.thor.platform.listener

interface ChildDownloadListener {

    fun onPrepared(snapShot: ChildDownloadSnapShot)

    fun onStarted(snapShot: ChildDownloadSnapShot)

    fun onPaused(snapShot: ChildDownloadSnapShot)

    fun onResumed(snapShot: ChildDownloadSnapShot)

    fun onInterrupted(snapShot: ChildDownloadSnapShot)

    fun onDownloaded(snapShot: ChildDownloadSnapShot)

    fun onFailed(snapShot: ChildDownloadSnapShot)
}
