package download.api

import download.info.DownloadInfo

/**
 * The download a stage hands to the queue; its listener receives the queue's reports.
 */
class DownloadOrder(info: DownloadInfo) : DownloadTask(info)
