/*
 * Drives complete downloads through the engine against an HttpServer on a free loopback port that
 * serves one fixed 300 KiB body with Range support. The handler logs every Range header into
 * ranges, and two counters make the first requests fail with status 500 or stop half-way, forcing
 * the retry and resume paths. download() starts a request through DownloadClientManager and blocks
 * on a latch until the callback reports success, interrupted or canceled. The tests then check the
 * saved file's MD5, the recorded ranges, whether a battery receiver is left, and two URL helpers.
 */
package com.oplus.appdetail.download

import android.content.Intent
import android.os.Environment
import app.download.state.DownloadStates
import com.nearme.common.util.AppUtil
import com.sun.net.httpserver.HttpServer
import core.util.UrlUtils
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Collections
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import stage.StageStatus
import task.download.DownloadTask
import task.download.TaskCallback
import task.download.TaskSnapshot

/**
 * The download engine (DownloadClientManager -> DownloadClient -> queue -> CoreEngine ->
 * DownloadEngine -> FileCall -> block calls -> HttpUrlConnectionStack) fetches a file from a local
 * HTTP server in several Range blocks and checks its MD5.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadEngineTest {

    private lateinit var server: HttpServer
    /**
     * The fixed seed gives the same 307200 bytes (300 * 1024) on each run.
     */
    private val body = ByteArray(300 * 1024).also { Random(7).nextBytes(it) }
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private val ranges: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /** Requests to fail with 500 before serving (for the retry rule). */
    private val failFirst = AtomicInteger(0)
    /** Responses to cut off half-way (for the range-resume rule). */
    private val cutFirst = AtomicInteger(0)
    /**
     * True while any registered receiver listens for battery changes; the test reads that as the
     * engine still watching its download conditions.
     */
    private fun batteryWatched() = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
        .any { it.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED) }

    @Before
    fun setUp() {
        // A mounted external storage with a million free and available blocks, so storage checks
        // don't stop the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000)
        // Port 0 lets the system pick a free port; url() reads it back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/file.patch") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            // "none" is stored for requests without a Range header, so counting entries that start
            // with "bytes=" counts only ranged requests.
            ranges.add(range ?: "none")
            // getAndDecrement turns the counter into a budget: set to 1, the first request gets
            // 500 and later ones see 0 or below and are served.
            if (failFirst.getAndDecrement() > 0) {
                ex.sendResponseHeaders(500, -1)
                ex.close()
                return@createContext
            }
            var start = 0
            var end = body.size - 1
            // Matches "bytes=start-end" with the end optional, so "bytes=230400-" serves up to the
            // last byte.
            val m = range?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
            if (m != null) {
                start = m.groupValues[1].toInt()
                // The end is clamped to the last byte, 307199.
                if (m.groupValues[2].isNotEmpty()) end = minOf(end, m.groupValues[2].toInt())
                ex.responseHeaders.add("Content-Range", "bytes $start-$end/${body.size}")
                // For "bytes=76800-153599" this answers 206 with Content-Range "bytes
                // 76800-153599/307200" and a length of 76800.
                ex.sendResponseHeaders(206, (end - start + 1).toLong())
            } else {
                ex.sendResponseHeaders(200, body.size.toLong())
            }
            // For that 76800-byte block, 38400 bytes go out before the close, fewer than the
            // declared length.
            if (cutFirst.getAndDecrement() > 0) {
                // half the block, then the connection drops
                ex.responseBody.write(body, start, (end - start + 1) / 2)
                ex.responseBody.flush()
                ex.close()
                return@createContext
            }
            // use closes the body, which ends the exchange.
            ex.responseBody.use { it.write(body, start, end - start + 1) }
        }
        server.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun md5(bytes: ByteArray) =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun url() = "http://127.0.0.1:${server.address.port}/file.patch"

    /** Starts a download and waits for its end state (success, interrupted or canceled). */
    private fun download(id: String, md5: String, savePath: String): StageStatus? {
        // The body size is passed as the expected length; !! fails the test at once if no request
        // is made.
        val request = DownloadRequestFactory.createRequest(id, null, md5, url(), savePath, body.size.toLong())!!
        val done = CountDownLatch(1)
        var end: StageStatus? = null
        // Callbacks arrive on the engine's threads; countDown before await returns makes the write
        // to end visible to the test thread.
        DownloadClientManager.startDownload(request, object : TaskCallback {
            override fun onTaskUpdated(task: DownloadTask?, snapshot: TaskSnapshot?) {
                val status = snapshot?.stageStatus ?: return
                println("update: $status ${snapshot.downloadSnapshot}")
                if (status == DownloadStates.success || status == DownloadStates.interrupted || status == DownloadStates.canceled) {
                    end = status
                    done.countDown()
                }
            }
        })
        // After 60 seconds the wait gives up and end stays null, so the assertion fails instead of
        // hanging.
        done.await(60, TimeUnit.SECONDS)
        return end
    }

    @Test
    fun downloadsInSeveralRangeBlocksAndChecksMd5() {
        val savePath = DownloadClientManager.getPatchFilePath("base")
        val end = download("patch-1", md5(body), savePath)

        assertEquals(DownloadStates.success, end)
        val file = File(savePath)
        assertTrue("downloaded file exists", file.exists())
        assertEquals(md5(body), md5(file.readBytes()))
        println("ranges asked: $ranges")
        // At least two ranged requests shows the body was fetched in blocks rather than whole.
        assertTrue("several blocks: $ranges", ranges.count { it.startsWith("bytes=") } >= 2)
    }

    @Test
    fun theDownloadConditionsStopBeingWatchedWhenTheLastDownloadEnds() {
        assertEquals(DownloadStates.success, download("patch-5", md5(body), DownloadClientManager.getPatchFilePath("watch")))
        // the engine lets go of the conditions right after its last update
        Thread.sleep(1000)
        assertTrue("no receiver is left after the download", !batteryWatched())
    }

    @Test
    fun md5MismatchEndsInterrupted() {
        val savePath = DownloadClientManager.getPatchFilePath("bad")
        // A well-formed 32-digit hex value that is not the body's MD5.
        val end = download("patch-2", "0123456789abcdef0123456789abcdef", savePath)

        assertEquals(DownloadStates.interrupted, end)
        assertTrue("no file kept on a wrong MD5", !File(savePath).exists())
    }

    @Test
    fun failedRequestIsRetried() {
        // Only the first request fails; success shows the engine asked again.
        failFirst.set(1)
        val savePath = DownloadClientManager.getPatchFilePath("retry")
        val end = download("patch-3", md5(body), savePath)

        assertEquals(DownloadStates.success, end)
        assertEquals(md5(body), md5(File(savePath).readBytes()))
        println("ranges asked: $ranges")
    }

    @Test
    fun cutConnectionResumesFromWhereTheBlockStopped() {
        cutFirst.set(1)
        val savePath = DownloadClientManager.getPatchFilePath("resume")
        val end = download("patch-4", md5(body), savePath)

        assertEquals(DownloadStates.success, end)
        assertEquals(md5(body), md5(File(savePath).readBytes()))
        println("ranges asked: $ranges")
        // Multiples of 76800, a quarter of the body, the starts of four equal blocks; a start
        // outside this set means a request began inside a block, after the bytes already received.
        val blockStarts = setOf(0, 76800, 153600, 230400)
        // Requests logged as "none" don't match and drop out.
        val starts = ranges.mapNotNull { Regex("bytes=(\\d+)-").find(it)?.groupValues?.get(1)?.toInt() }
        assertTrue("a block resumed inside its range: $ranges", starts.any { it !in blockStarts })
    }

    @Test
    fun urlParamChangesKeepTheOtherParamsEncoded() {
        // %26 and %3D are an encoded & and =; the expected results keep them encoded, so sig stays
        // one parameter while mtag is replaced and mc is removed.
        val url = "http://127.0.0.1/file.patch?sig=a%26b%3Dc"
        assertEquals("$url&mtag=new", UrlUtils.replaceOrAddParam("$url&mtag=old", "mtag", "new"))
        assertEquals(url, UrlUtils.updateUrlParam("$url&mc=1", "mc"))
    }
}
