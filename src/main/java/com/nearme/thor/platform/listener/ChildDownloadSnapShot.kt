/*
 * Mutable snapshot of one child download: status, byte counts, percent, speed, path, url, error
 * details and network connection data. Each status predicate compares the single status field, so
 * at most one can be true at a time. The channel predicates also require DOWNLOADED and then test
 * connectionType, nonzero for one and exactly 1 for the other. The nested speed and connect
 * records are shallow-cloneable and serializable with fixed serialVersionUIDs.
 */
package com.nearme.thor.platform.listener

import com.nearme.thor.core.api.connection.NetChannelType
import java.io.Serializable

class ChildDownloadSnapShot internal constructor(
    val childId: String,
    var status: DownloadStatus = DownloadStatus.UNINITIALIZED
) {
    var totalBytes: Long = 0
    var downloadedBytes: Long = 0
    var percent = 0f
    var speed = 0f
    val extras: HashMap<String, Any>? = null
    var connectionType = 0
    var speedRecords: List<DownloadSpeedRecord>? = null
    var connectRecords: List<DownloadConnectRecord>? = null
    var filePath: String = ""
    var url: String = ""
    var errorInfo: ChildDownloadErrorInfo = ChildDownloadErrorInfo()
    var channelType = NetChannelType.DEFAULT

    /**
     * True only when downloaded and connectionType is nonzero.
     */
    fun isDownloadedWithChannel() = isDownloaded() && connectionType != 0

    /**
     * Stricter than isDownloadedWithChannel: connectionType must be exactly 1.
     */
    fun isDownloadedViaPrimaryChannel() = isDownloaded() && connectionType == 1

    fun isDownloaded() = status == DownloadStatus.DOWNLOADED

    fun isStarted() = status == DownloadStatus.STARTED

    fun isInterrupted() = status == DownloadStatus.INTERRUPTED

    fun isPaused() = status == DownloadStatus.PAUSED

    fun isPrepared() = status == DownloadStatus.PREPARE

    /**
     * Joins fields with " # " in fixed order; speedRecords, connectRecords and url are left out.
     */
    override fun toString(): String {
        return "ChildDownloadSnapShot{" +
                "$childId" + " # " +
                "$status" + " # " +
                "$totalBytes" + " # " +
                "$downloadedBytes" + " # " +
                "$percent" + " # " +
                "$speed" + " # " +
                "$filePath" + " # " +
                "$channelType" + " #" +
                "$errorInfo" + " # " +
                "$connectionType" + " # " +
                "$extras" +
                "}"
    }

    /**
     * Speed statistics for one download source, keyed by cdnUrl and ip.
     */
    class DownloadSpeedRecord : Cloneable, Serializable {
        var cdnUrl: String? = null
        var ip: String? = null
        var cdnName: String? = null
        var cdnCname: String? = null
        var speedInKB = 0f
        var network = 0
        var startCount = 0
        var failCount: Map<String, Int>? = null
        var channelType: String? = null
        var channelCsp: String? = null
        var dlLength = 0L
        var dlCostTime = 0L

        /**
         * Object.clone copies fields shallowly, so a clone shares the same failCount map as its
         * source.
         */
        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }

        override fun toString(): String {
            return "DownloadSpeedRecord{" +
                    "cdnurl=$cdnUrl" + " # " +
                    "ip=$ip" + " # " +
                    "speedInKB=$speedInKB" + " # " +
                    "network=$network" +
                    "}"
        }

        companion object {
            /**
             * A fixed serialVersionUID stops Java serialization from deriving one from the class
             * shape, so adding fields alone does not break reading older serialized records.
             */
            private const val serialVersionUID = 10003L
        }

    }

    /**
     * Connection statistics for one ip; toString shows only ip, successCount and failCount.
     */
    class DownloadConnectRecord : Cloneable, Serializable {
        var ip: String? = null
        var ipType: IpType? = null
        var successCount = 0
        var failCount: Map<String, Int>? = null
        var redirectCount = 0
        var networkType = 0
        var costTime = 0L

        /**
         * Shallow like the speed record clone: failCount is shared, not copied.
         */
        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }

        override fun toString(): String {
            return "DownloadConnectRecord{" +
                    "ip=" + ip + " # " +
                    "successCount=" + successCount + " # " +
                    "failCount=" + failCount +
                    "}"
        }

        companion object {
            /**
             * Fixed for the same serialization reason as DownloadSpeedRecord, with its own value.
             */
            private const val serialVersionUID = 10004L
        }

    }

    enum class IpType {
        CDN,
        SELF, NO
    }

}
