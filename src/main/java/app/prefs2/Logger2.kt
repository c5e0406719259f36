/*
 * Sends every message under the single Logcat tag "HERA", prefixed with the caller's tag, or to a
 * LogSink delegate when one is held.
 */
package app.prefs2

import android.util.Log

/** log打印 */
object Logger2 {

    private var delegate: LogSink? = null

    @JvmStatic
    fun log(tag: String, message: String?) = debug(tag, message)

    @JvmStatic
    fun debug(tag: String, message: String?) {
        // Log.d is used only when delegate is null, because d returns Unit and never null.
        delegate?.d("HERA", "$tag:${message ?: ""}") ?: Log.d("HERA", "$tag:${message ?: ""}")
    }

    @JvmStatic
    fun warn(tag: String, e: Throwable?) {
        // Only the throwable's message is logged, with no stack trace; a null throwable prints
        // "null".
        delegate?.w("HERA", "$tag:${e?.message}") ?: Log.w("HERA", "$tag:${e?.message}")
    }
}
