/*
 * Two lines are logged through services from CdoRouter: one with JumpTargetBase's i() and one with
 * LogService's w(). The test then checks that both lines appear as text in a file under
 * StorageDirs.getDogDir(), and that the file is named after the current process.
 */
package com.nearme.log

import app.common.util.StorageDirs
import app.router.CdoRouter
import com.nearme.common.util.AppUtil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * A line written through the log service the router hands out (as app code logs) goes
 * through LogService and the com.oplus.log stand-in into the app's log file, set up at start.
 */
@RunWith(RobolectricTestRunner::class)
class LogServiceTest {

    @Test
    fun lineAppearsInLogFile() {
        val log = CdoRouter.getService(JumpTargetBase::class.java)!!
        log.i("LogServiceTest", "log probe line")
        CdoRouter.getService(LogService::class.java)!!.w("LogServiceTest", "second probe line")

        val dir = StorageDirs.getDogDir()
        // The directory is walked recursively and every file is joined, so the check does not
        // depend on the file or subfolder the lines land in.
        val files = dir.walk().filter { it.isFile }.toList()
        println("log files under $dir: $files")
        val text = files.joinToString("\n") { it.readText() }
        assertTrue(text, text.contains("LogServiceTest: log probe line"))
        assertTrue(text, text.contains("LogServiceTest: second probe line"))
        // Any ':' in the process name becomes '_', so a process named app:push is expected to
        // write app_push.log.
        assertTrue(files.any { it.name == AppUtil.myProcessName(AppUtil.getAppContext()).replace(':', '_') + ".log" })
    }
}
