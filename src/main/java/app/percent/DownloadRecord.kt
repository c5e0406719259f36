/*
 * Receiving end for the download queue's debug, info and warning lines.
 */
package app.percent

/**
 * Sink for the download queue's log lines (debug, info, warn).
 */
interface DownloadRecord {
    fun d(tag: String, msg: String)

    fun i(tag: String, msg: String)

    fun w(tag: String, msg: String)
}
