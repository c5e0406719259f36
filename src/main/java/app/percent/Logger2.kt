/*
 * Routes the download code's log lines by level, either to the installed DownloadRecord or to
 * android.util.Log. Every public form ends in sink, and the force flag is accepted but never read.
 */
package app.percent

import android.util.Log

/**
 * Log front of the download queue and engine bridge. Lines go to the sink set through
 * [RecordReporter], or to android.util.Log while none is set. The last flag of the long forms asks
 * for the line to be written even when the sink is absent (it always is, here).
 */
object Logger2 {

    private fun sink(level: Char, tag: String, msg: String) {
        // The record is read once, so the check and the calls use the same sink. DownloadRecord
        // has no error level, so 'e' lines reach it as warnings; without a sink they go to Log.e.
        val record = RecordReporter.record
        if (record != null) {
            when (level) {
                'd' -> record.d(tag, msg)
                'i' -> record.i(tag, msg)
                else -> record.w(tag, msg)
            }
        } else {
            when (level) {
                'd' -> Log.d(tag, msg)
                'i' -> Log.i(tag, msg)
                'e' -> Log.e(tag, msg)
                else -> Log.w(tag, msg)
            }
        }
    }

    @JvmStatic
    fun d(tag: String, msg: String) = sink('d', tag, msg)

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, msg: String, force: Boolean = false) = sink('d', tag, msg)

    @JvmStatic
    @JvmOverloads
    fun verbose(tag: String, msg: String, force: Boolean = false) = sink('d', tag, msg)

    @JvmStatic
    @JvmOverloads
    fun info(tag: String, msg: String, force: Boolean = false) = sink('i', tag, msg)

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, msg: String, force: Boolean = false) = sink('w', tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String) = sink('e', tag, msg)

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, msg: String, force: Boolean = false) = sink('e', tag, msg)
}
