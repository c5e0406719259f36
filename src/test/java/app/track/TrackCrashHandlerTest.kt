/*
 * Drives a crash from start to finish in one test. A runnable posted to the paused main looper
 * throws, and the exception is handed by hand to the default handler. The store and the provider
 * are checked, then the handler singleton is reset and installed again as the next start.
 * reportedCrashes reads the data column of the crash rows.
 */
package app.track

import android.os.Handler
import android.os.Looper
import app.crash.CrashHandlerInstaller
import app.crashstore.CrashStore
import app.cyviria.TrackEventProvider
import com.nearme.common.util.AppUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A crash thrown on the main looper goes to the default handler the app installed at
 * start (CrashHandlerInstaller: CrashHandler -> TrackCrashHandler), is stored in CrashStore, and
 * on the next start is reported (FallbackTrackReporter -> StatisticsTrackReporter ->
 * NearMeStatistics stand-in -> the app's track provider) and removed from the store.
 */
@RunWith(RobolectricTestRunner::class)
class TrackCrashHandlerTest {

    private fun reportedCrashes(): List<String> {
        val rows = ArrayList<String>()
        AppUtil.getAppContext().contentResolver.query(TrackEventProvider.contentUri, arrayOf("data"),
            "event_group = ? AND event_id = ?", arrayOf("01_0000", "01_0000_01"), null)!!.use {
            while (it.moveToNext()) rows.add(it.getString(0))
        }
        return rows
    }

    @Test
    fun crashIsStoredAndReportedOnNextStart() {
        val mainLooper = Looper.getMainLooper()
        Handler(mainLooper).post { throw IllegalStateException("crash probe") }
        val crash = try {
            // With the main looper paused, idle runs the posted runnable on the test thread, so
            // the exception comes out of idle and is caught here.
            shadowOf(mainLooper).idle()
            null
        } catch (t: Throwable) {
            t
        }
        assertNotNull(crash)
        // what the runtime does with an exception escaping the main looper
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(mainLooper.thread, crash!!)

        // The crash is stored once and not yet reported, since reporting belongs to the next
        // start.
        assertEquals(1, CrashStore.getInstance().count())
        assertTrue(reportedCrashes().isEmpty())

        // next start: the crashed process is gone (its handler with it); the app starts again and
        // installs a new handler, which reports what was stored 5 s later
        val field = TrackCrashHandler::class.java.getDeclaredField("ins").apply { isAccessible = true }
        // Clearing the old instance's handler queue keeps anything it still had scheduled from
        // running during the idling below. The static ins field is emptied before install runs
        // again.
        val old = field.get(null) as TrackCrashHandler
        (TrackCrashHandler::class.java.getDeclaredField("mainHandler").apply { isAccessible = true }
            .get(old) as Handler).removeCallbacksAndMessages(null)
        field.set(null, null)
        CrashHandlerInstaller.install(AppUtil.getAppContext())

        // Six seconds of looper time passes the 5 s delay. The loop then waits up to 5 s of real
        // time, in 50 ms steps, for the row to appear.
        shadowOf(mainLooper).idleFor(Duration.ofSeconds(6))
        val deadline = System.currentTimeMillis() + 5000
        while (reportedCrashes().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)

        val reported = reportedCrashes()
        println("reported crash: ${reported.firstOrNull()?.take(300)}")
        assertEquals(1, reported.size)
        val data = JSONObject(reported[0])
        assertTrue(data.getString("exception").contains("crash probe"))
        assertEquals("107101", data.getString("module_id"))
        val deadline2 = System.currentTimeMillis() + 2000
        // The store may be emptied after the row appears, so it is polled for up to 2 s before the
        // count is asserted.
        while (CrashStore.getInstance().count() != 0 && System.currentTimeMillis() < deadline2) Thread.sleep(20)
        assertEquals(0, CrashStore.getInstance().count())
    }
}
