/*
 * Error details for one child download, defaulting to code -1 with an empty message.
 */
package com.nearme.thor.platform.listener

data class ChildDownloadErrorInfo(
    val errorCode: Int = -1,
    val errorMsg: String = "",
    val errorException: Throwable? = null
) {
    companion object
}
