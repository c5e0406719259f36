/*
 * Lists seven states from UNINITIALIZED to CANCELED; getStatu hands back the constant's own name,
 * so renaming a constant changes the text it produces.
 */
package com.nearme.thor.platform.listener

/**
 * State of a download or of one of its children, as the queue reports it.
 */
enum class DownloadStatus {
    UNINITIALIZED,
    PREPARE,
    STARTED,
    PAUSED,
    DOWNLOADED,
    INTERRUPTED,
    CANCELED;

    /** The name, as stored in snapshots and read back with valueOf. */
    fun getStatu(): String = name
}
