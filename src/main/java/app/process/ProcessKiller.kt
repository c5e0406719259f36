/*
 * Finds and ends the app's ":rhea" process by matching the package name plus that suffix in the
 * running-process list, and looks up the current process's name by its pid.
 */
package app.process

import android.app.ActivityManager
import android.content.Context
import android.os.Process

class ProcessKiller {
    private val processNameSuffix = ":rhea"
    /**
     * Only read here: findRheaProcessPid returns it when no process matches, and killOtherProcess
     * skips the kill when the found pid equals it.
     */
    private var lastPid = 0

    private fun getRunningProcessIterator(context: Context): Iterator<ActivityManager.RunningAppProcessInfo?>? {
        // A null or empty process list yields null, so callers skip the scan.
        val procs = (context.getSystemService("activity") as ActivityManager).runningAppProcesses
        if (procs != null && procs.isNotEmpty()) {
            return procs.iterator()
        }
        return null
    }

    fun killOtherProcess(context: Context) {
        try {
            val rheaPid = findRheaProcessPid(context)
            if (lastPid != rheaPid) {
                // killProcess only succeeds for processes the caller may signal; exceptions from
                // the lookup or the kill are swallowed.
                Process.killProcess(rheaPid)
            }
        } catch (e: Exception) {}
    }

    fun getCurrentProcessName(context: Context?): String? {
        if (context != null) {
            val iter =
                ((context.getSystemService("activity") as ActivityManager).runningAppProcesses
                    ?: return null).iterator()
            while (iter.hasNext()) {
                val procInfo = iter.next()
                if (procInfo.pid == Process.myPid()) {
                    return procInfo.processName
                }
            }
        }
        return null
    }

    fun findRheaProcessPid(context: Context): Int {
        var rheaPid: Int = lastPid
        val iter = getRunningProcessIterator(context)
        if (iter != null) {
            val packageName: String = context.packageName
            while (iter.hasNext()) {
                val procInfo = iter.next()
                if (procInfo?.processName == packageName + processNameSuffix) {
                    rheaPid = procInfo.pid
                    break
                }
            }
        }
        return rheaPid
    }
}
