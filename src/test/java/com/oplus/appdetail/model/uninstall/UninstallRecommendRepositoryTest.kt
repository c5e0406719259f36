/*
 * Checks what the uninstall recommendation loader emits first for a package in three cases: online
 * with the server running, offline, and online with the server stopped. Every case goes through
 * load, which collects the flow on a pool thread while the test thread drives the main looper. A
 * response is opened to check its cards and page key, and an error is checked only by type or
 * value. After every test the server is started again, so the stop in
 * serverUnreachableGivesAnError does not carry over to later tests.
 */
package com.oplus.appdetail.model.uninstall

import app.uninstall.state.PageRequestError
import app.uninstall.state.PageResponse
import card.CardUtils
import com.heytap.cdo.card.domain.dto.LinkedTitleCardDto
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/**
 * The uninstall page's recommendations: GET /security/app-recommend/uninstall?pkg= answered by the
 * stand-in server, and the error states when there is no answer.
 */
@RunWith(RobolectricTestRunner::class)
class UninstallRecommendRepositoryTest {

    /**
     * Runs the flow off the main thread while the main looper runs: the loader hands its answer to
     * the main thread.
     */
    private fun load(pkg: String, online: Boolean): app.uninstall.state.PageState {
        // supplyAsync runs on the common ForkJoin pool. runBlocking ties up that pool thread until
        // first() returns, which leaves the test thread free to pump the main looper.
        val future = java.util.concurrent.CompletableFuture.supplyAsync {
            runBlocking { UninstallRecommendRepository().loadDataFlow(pkg, online).first() }
        }
        // Under Robolectric, work posted to the main looper runs only when the test idles it, so
        // the loop alternates idling and a 10 ms sleep. It has no time limit and ends only once
        // the future completes.
        while (!future.isDone) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // get() rethrows any exception from the flow, wrapped in an ExecutionException.
        return future.get()
    }

    @After
    fun tearDown() {
        StubServer.start()
    }

    @Test
    fun cardsForThePackageBeingRemoved() {
        StubServer.start()
        val state = load("com.example.notes", true)
        assertTrue(state.toString(), state is PageResponse)
        val page = (state as PageResponse).viewLayerWrapDto
        // the app list for the result page leaves out the package being removed
        val after = CardUtils.getCard(page.cards, "uninstall_after")
        assertNotNull(after)
        val apps = (after as com.heytap.cdo.card.domain.dto.AppListCardDto).apps.map { it.pkgName }
        assertEquals(listOf("com.example.weather", "com.example.music", "com.example.maps"), apps)
        // The cast throws ClassCastException if the card found under that code is not a
        // LinkedTitleCardDto, so a wrong card type fails here and not at the assertion.
        val clean = CardUtils.findCard(page.cards, 40085) as LinkedTitleCardDto
        assertEquals("Free the space com.example.notes left behind", clean.subTitle)
        assertEquals(1010, page.pageKey)
    }

    @Test
    fun offlineGivesMinus90() {
        // online is false and the expected state is compared with equals, so both the type and the
        // code must match.
        val state = load("com.example.notes", false)
        assertEquals(PageRequestError(-90), state)
    }

    @Test
    fun serverUnreachableGivesAnError() {
        // The server is stopped before loading so the request gets no answer. Only the state's
        // type is checked, not its code.
        StubServer.stop()
        val state = load("com.example.unreachable", true)
        assertTrue(state.toString(), state is PageRequestError)
    }
}
