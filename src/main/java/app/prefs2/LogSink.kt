package app.prefs2

/**
 * Receives debug and warning messages in place of Logcat.
 */
interface LogSink {
    fun d(tag: String, message: String)
    fun w(tag: String, message: String)
}
