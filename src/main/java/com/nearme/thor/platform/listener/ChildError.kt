/*
 * Maps child download result codes to fixed English messages. The map is built on first read of
 * errorMsgs and reused after that; codes not listed return null on lookup.
 */
package com.nearme.thor.platform.listener

class ChildError {

    object ErrorMsgMap {
        private val errorMsgLazy = lazy {
            mapOf(
                0 to "download success",
                1 to "download failed with unknown error",
                1000 to "download failed",
                1001 to "build download task failed",
                1002 to "download failed by interrupt",
                1003 to "download failed with callback error"
            )
        }

        val errorMsgs: Map<Int, String>
            get() = errorMsgLazy.value
    }
}
