/*
 * Calls RecommendManager.getRecommend with a parameter built from an appdetail details URI and
 * checks the cards parsed from StubServer's reply, and that a missing server gives null. load runs
 * the suspend call on Dispatchers.IO while the test thread keeps idling the main looper, because
 * callbacks the call waits on are delivered there; a blocked main thread would leave the call
 * waiting until the 15-second limit.
 */
package com.oplus.appdetail.model.finish.manager

import android.content.Intent
import android.net.Uri
import com.heytap.cdo.card.domain.dto.AppListCardDto
import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto
import com.oplus.appdetail.model.finish.ExtJumpParam2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/**
 * Recommendations: the result page's cards come from GET
 * /security/card/store/installer/result (protostuff); without them the page gets none.
 */
@RunWith(RobolectricTestRunner::class)
class RecommendManagerTest {

    @Before
    fun setUp() {
        StubServer.start()
    }

    @After
    fun tearDown() {
        StubServer.stop()
    }

    private fun param(pkg: String, track: String): ExtJumpParam2 {
        val intent = Intent().setData(
            Uri.parse("appdetail://details?pkgName=$pkg&appName=Tiny&appSize=100&safeRecommendSwitch=1&mPackageUri=file%3A%2F%2F%2Fdata%2Ftiny.apk")
        )
        return ExtJumpParam2(true, track, intent)
    }

    /** runs the suspend call off the main thread while the main looper delivers the callbacks */
    private fun load(p: ExtJumpParam2): ViewLayerWrapDto? {
        @Suppress("OPT_IN_USAGE")
        val deferred = GlobalScope.async(Dispatchers.IO) { RecommendManager.getInstance().getRecommend(p) }
        val end = System.currentTimeMillis() + 15_000
        while (!deferred.isCompleted && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // getCompleted throws IllegalStateException when the deferred has not finished by the
        // deadline, so a hang shows up as an exception rather than as a null result.
        return deferred.getCompleted()
    }

    @Test
    fun cardsFromTheServer() {
        val page = load(param("com.example.notes", "track-rec-1"))
        println("recommendations: $page")
        assertNotNull(page)
        assertTrue(StubServer.get().requests.contains("GET /security/card/store/installer/result"))
        val cards = page!!.cards
        assertEquals(2, cards.size)
        val apps = (cards[0] as AppListCardDto).apps.map { it.pkgName }
        // The installed package is left out of its own recommendations.
        assertFalse("the installed app is not recommended", apps.contains("com.example.notes"))
        assertEquals("installing", cards[0].stat["status"])
    }

    @Test
    fun noCardsWithoutServer() {
        // With the server stopped before the call, getRecommend returns null instead of throwing.
        StubServer.stop()
        assertNull(load(param("com.example.notes", "track-rec-2")))
    }
}
