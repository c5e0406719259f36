/*
 * Collects a download's children and recomputes the last-child flag on every add.
 */
package download.info

import app.task.info.BaseTaskInfo

/**
 * One download as the queue sees it: an id and its children, each child knowing whether it comes
 * last in the order.
 */
class DownloadInfo(val downloadId: String) {

    val childInfos: MutableList<BaseTaskInfo> = mutableListOf()

    fun addChildTask(child: BaseTaskInfo) {
        childInfos.add(child)
        // On ties maxByOrNull keeps the first highest: orders 1, 3, 3 flag only the first 3.
        val last = childInfos.maxByOrNull { it.sortOrder }
        childInfos.forEach { it.isLastChild = it === last }
    }
}
