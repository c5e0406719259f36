/*
 * Calls CancelRepository.loadCancelDataFlow directly, with parameters built from a guide Intent,
 * and takes only the first state the flow emits. The boolean argument picks the path. With true,
 * the repository asks StubServer and yields recommended apps. With false, it yields an error state
 * and sends no request.
 */
package com.oplus.appdetail.model.cancel

import android.content.Intent
import android.net.Uri
import com.heytap.cdo.card.domain.dto.AppListCardDto
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/**
 * The install-cancelled page's data: recommendations from GET
 * /security/app-recommend/cancel/install; offline the page gets an error state ("no recommendation").
 */
@RunWith(RobolectricTestRunner::class)
class CancelRepositoryTest {

    @Before
    fun setUp() {
        StubServer.start()
    }

    @After
    fun tearDown() {
        StubServer.stop()
    }

    private fun param(): CancelInstallExtParam {
        val intent = Intent().setData(Uri.parse("appdetail://details?pkgName=com.example.weather&appName=Weather"))
            .putExtra("installTrackId", "track-cancel-1")
        // The second ExtJumpParam argument is null, so only the Intent's data and track id carry
        // information.
        return CancelInstallExtParam(ExtJumpParam(intent, null))
    }

    @Test
    fun recommendationsFromTheServer() {
        // first() stops collecting after one value, so later emissions are not checked.
        val state = runBlocking { CancelRepository().loadCancelDataFlow(param(), true).first() }
        println("cancel page state: $state")
        assertTrue(state is CancelState.RequestResponse)
        val cards = (state as CancelState.RequestResponse).viewLayerDto.cards
        // Only the first card is read, and it must be an AppListCardDto or the cast throws.
        val apps = (cards[0] as AppListCardDto).apps.map { it.pkgName }
        assertTrue(apps.isNotEmpty())
        // The app whose install was cancelled, com.example.weather, must not be recommended back.
        assertTrue(!apps.contains("com.example.weather"))
        assertTrue(StubServer.get().requests.contains("GET /security/app-recommend/cancel/install"))
    }

    @Test
    fun offlineGivesNoRecommendation() {
        val state = runBlocking { CancelRepository().loadCancelDataFlow(param(), false).first() }
        println("offline state: $state")
        // assertEquals compares whole states, so the error code must be exactly -90.
        assertEquals(CancelState.RequestError(-90), state)
        assertTrue(StubServer.get().requests.isEmpty())
    }
}
