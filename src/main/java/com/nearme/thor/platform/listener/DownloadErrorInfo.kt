/*
 * Pairs the id of the failed child download with its error details.
 */
package com.nearme.thor.platform.listener

data class DownloadErrorInfo(val errorChildId: String, val errorInfo: ChildDownloadErrorInfo)
