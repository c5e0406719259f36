/*
 * Checks NearMeAppManager.isGameApp against StubServer, with QueryAppTypeRepo's cache cleared
 * before each test so no earlier answer is reused. One test adds the games package to the shadow
 * package manager and expects a type request for the two packages; the other leaves it out and
 * expects no request at all.
 */
package com.oplus.appdetail.model.install.repository

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.install.viewmodel.NearMeAppManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Game type: with the games app present, the result page asks the game host
 * (POST /open/v1/pkg/getPkgTypeInfo) whether the installed package is a game.
 */
@RunWith(RobolectricTestRunner::class)
class QueryAppTypeRepoTest {

    @Before
    fun setUp() {
        StubServer.start()
        // Cached answers would let isGameApp return without asking the server, which would break
        // the request checks.
        QueryAppTypeRepo.clearCache()
    }

    @After
    fun tearDown() {
        StubServer.stop()
    }

    private fun installGamesApp() {
        val info = PackageInfo()
        info.packageName = "com.oplus.games"
        info.setLongVersionCode(100020001)
        info.applicationInfo = ApplicationInfo().apply { packageName = "com.oplus.games" }
        // The shadow package manager then reports the package as installed, which is the condition
        // for asking the game host.
        shadowOf(AppUtil.getAppContext().packageManager).installPackage(info)
    }

    @Test
    fun gameTypeFromTheGameHost() {
        installGamesApp()
        val racing = runBlocking { NearMeAppManager.isGameApp("com.example.racing", false) }
        val notes = runBlocking { NearMeAppManager.isGameApp("com.example.notes", false) }
        println("racing=$racing notes=$notes requests=${StubServer.get().requests}")
        assertTrue(racing)
        assertFalse(notes)
        // A POST to the type endpoint must have been recorded.
        assertTrue(StubServer.get().requests.contains("POST /open/v1/pkg/getPkgTypeInfo"))
    }

    @Test
    fun withoutTheGamesAppNothingIsAsked() {
        assertFalse(runBlocking { NearMeAppManager.isGameApp("com.example.racing", false) })
        // An empty request list shows that the games-app check happens before any network call.
        assertTrue(StubServer.get().requests.isEmpty())
    }
}
