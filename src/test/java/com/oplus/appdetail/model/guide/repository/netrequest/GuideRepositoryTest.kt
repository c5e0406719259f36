/*
 * Calls GuideRepository.loadDataFlow for package names that StubServer answers in different ways
 * and checks the single GuideState the flow emits. load collects the flow on Dispatchers.IO while
 * the test thread idles the main looper every 10 ms for up to 20 seconds, because the loader's
 * callbacks are delivered on the main thread. param fills the request with a fixed channel
 * package, a version code of "3" by default and an extJumpTag derived from the package name.
 */
package com.oplus.appdetail.model.guide.repository.netrequest

import android.os.Looper
import guidestate.CachedResultState
import guidestate.GuideFetchState
import guidestate.GuideState
import guidestate.HasGuide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The guide decision: GuideRepository asks the audit host (the stand-in server) through
 * the app's network stack (NetworkLoader JSON GET) and maps the answer to a guide state: a guide
 * page (HasGuide), no page (CachedResultState, type 0), or a failed fetch with its code.
 */
@RunWith(RobolectricTestRunner::class)
class GuideRepositoryTest {

    @Before
    fun startServer() {
        StubServer.start()
    }

    @After
    fun stopServer() {
        StubServer.stop()
    }

    /** Runs the flow off the main thread and lets the main looper deliver the loader's callbacks. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    private fun load(param: GuideRequestParam, online: Boolean = true): List<GuideState> {
        val deferred = GlobalScope.async(Dispatchers.IO) {
            GuideRepository().loadDataFlow(param, online).toList()
        }
        val deadline = System.currentTimeMillis() + 20_000
        while (!deferred.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Once the collection is done, await returns its list or rethrows whatever the flow threw.
        val states = runBlocking { deferred.await() }
        println("${param.pkg} -> $states")
        return states
    }

    private fun param(pkg: String, appName: String = "Notes", verCode: String = "3") =
        GuideRequestParam(extJumpTag = "test-$pkg", pkg = pkg, appName = appName, appVerCode = verCode,
            channelPkg = "com.example.browser")

    @Test
    fun safePackageGetsTheBasicGuidePage() {
        // single() throws if the flow emits none or more than one state, so every test also checks
        // that exactly one is emitted.
        val state = load(param("com.example.notes")).single()
        assertTrue(state is HasGuide)
        val result = (state as HasGuide).result
        // This package gets guide page type 6 and no risk entries.
        assertEquals(6, result.guideConfig.guidePageType)
        assertTrue(result.riskDtoList.isNullOrEmpty())
        assertTrue(StubServer.get().requests.contains("GET /api/queryPkgByName/v1"))
    }

    @Test
    fun riskyPackageGetsTheRiskPageWithItsServerRisk() {
        val state = load(param("com.example.fakebank", "Fake Bank")).single()
        val result = (state as HasGuide).result
        // The risky package gets page type 3, the danger flag, and the risk id from the server's
        // answer.
        assertEquals(3, result.guideConfig.guidePageType)
        assertTrue(result.guideConfig.isDangerApp)
        assertEquals("Android.Riskware.Fake.A", result.riskDtoList.single().id)
    }

    @Test
    fun noGuidePageGivesCachedResultState() {
        val state = load(param("com.example.noguide")).single()
        assertTrue(state is CachedResultState)
        assertEquals(0, (state as CachedResultState).result.guideConfig.guidePageType)
    }

    @Test
    fun offlineGivesItsErrorCode() {
        // Offline, the request never reaches the server, and either -90 or -91 is accepted as the
        // code.
        val state = load(param("com.example.notes"), online = false).single()
        assertTrue(state is GuideFetchState)
        val code = (state as GuideFetchState).errorCode
        assertTrue("code $code", code == -90 || code == -91)
        assertTrue(StubServer.get().requests.isEmpty())
    }

    @Test
    fun slowServerGivesTheTimeoutCode() {
        val state = load(param("com.example.slow")).single()
        // The comparison with a freshly built GuideFetchState(-93) passes only because
        // GuideFetchState compares by value.
        assertEquals(GuideFetchState(-93), state)
    }

    @Test
    fun serverErrorGivesAFetchState() {
        val state = load(param("com.example.broken")).single()
        // Only the state's type is checked for the failing package; its code is not.
        assertTrue(state is GuideFetchState)
    }
}
