/*
 * Holds a download's place in the order and whether it restarts when a higher-priority request
 * arrives.
 */
package download.api

class DownloadOrderRule(
    /**
     * 下载订单的位置信息。
     */
    val index: Int,
    /**
     * 当有更高优先级的下载申请到来时，当前的下载是否需要重新开始。
     */
    val isRefreshDownload: Boolean
)
