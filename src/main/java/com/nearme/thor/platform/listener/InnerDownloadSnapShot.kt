/*
 * Holds a mutable snapshot of one inner download: its status, the ids of finished, unfinished and
 * working children, a map of per-child snapshots, an error, and overall size and progress figures.
 * Identity rests on innerDownloadInfoId alone, so two snapshots of the same id with different
 * progress are equal and hash alike.
 */
package com.nearme.thor.platform.listener

import java.util.concurrent.ConcurrentHashMap

class InnerDownloadSnapShot(val innerDownloadInfoId: String) {
    var status: DownloadStatus? = null
    var finished: List<String>? = null
    var unFinished: List<String>? = null
    var working: List<String>? = null
    /**
     * Keyed by child id; SnapShotHelper fills it with each child's childId as the key.
     */
    var childs: ConcurrentHashMap<String, ChildDownloadSnapShot>? = null
    var error: DownloadErrorInfo? = null

    var totalSize: Long = 0
    var currentLength: Long = 0
    var percent = 0f
    var speed = 0f

    /**
     * Leaves out working, error and nothing else, so those two fields never show up in logs built
     * from this.
     */
    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("InnerDownloadSnapShot{")
                .append(innerDownloadInfoId)
                .append("#")
                .append(status)
                .append("#finished:")
                .append(finished)
                .append("#unFinished:")
                .append(unFinished)
                .append("#totalSize:")
                .append(totalSize)
                .append("#currentLength:")
                .append(currentLength)
                .append("#percent:")
                .append(percent)
                .append("#speed:")
                .append(speed)
                .append("#childs:")
                .append(childs)
                .append("}")
        return stringBuilder.toString()
    }

    /**
     * Compares only the id; status, lists and progress play no part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InnerDownloadSnapShot) return false

        if (innerDownloadInfoId != other.innerDownloadInfoId) return false

        return true
    }

    /**
     * Uses the same single field as equals, which keeps the equals/hashCode contract.
     */
    override fun hashCode(): Int {
        return innerDownloadInfoId.hashCode()
    }
}
