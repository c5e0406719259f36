/*
 * Installs a process-wide uncaught-exception handler on construction and keeps the handler that
 * was set before it. On a crash it looks up the current process name. If the name contains
 * ":rhea", the throwable and its cause chain are sent to the notifier as text. Otherwise the saved
 * handler gets the crash. Either way, ProcessKiller is then asked to kill other processes.
 */
package app.monitor

import android.content.Context
import app.process.ProcessKiller
import java.io.PrintWriter
import java.io.StringWriter

class CrashMonitor(val context: Context?, private val notifier: Notifier?) {
    /**
     * Read before init runs, so this holds the prior handler, not this monitor's own.
     */
    val defaultHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()
    private val handler = ExceptionHandler()

    init {
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }

    inner class ExceptionHandler : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, throwable: Throwable) {
            val processName = ProcessKiller().getCurrentProcessName(context) ?: ""
            // 如果是应用进程崩溃，直接上传日志
            if (processName.contains(":rhea")) {
                reportCrash(thread, throwable)
                // 如果非应用进程崩溃，交给默认处理器
            } else {
                defaultHandler?.uncaughtException(thread, throwable)
            }
            // 关闭其他进程
            context?.let { ProcessKiller().killOtherProcess(it) }
        }
    }

    fun reportCrash(thread: Thread, throwable: Throwable) {
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        throwable.printStackTrace(printWriter)
        var cause = throwable.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        val stackTrace = writer.toString()
        notifier?.report("crashMonitor", stackTrace)
    }
}
