/*
 * Checks that ExperimentManager.requestPortalExperiments posts to the local StubServer, parses the
 * config and writes its parts into preferences, and that a failed request leaves earlier
 * preferences as they were. StubServer is started before and stopped after each test; the failure
 * test stops it early so the request has nowhere to go. The suspend call runs under runBlocking
 * and its Result is read with getOrThrow or isFailure.
 */
package com.oplus.appdetail.model.experiment

import app.detail.util.PermissionHelper
import app.detail.util.PreferenceHelper2
import com.nearme.common.util.AppUtil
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
 * The client config is fetched through the app's own engine (router -> NetRequestEngineImpl
 * -> OkHttp) from the stand-in server, and stored; a failed fetch keeps what was stored.
 */
@RunWith(RobolectricTestRunner::class)
class ExperimentManagerTest {

    @Before
    fun startServer() {
        StubServer.start()
    }

    @After
    fun stopServer() {
        StubServer.stop()
    }

    @Test
    fun configFromServerLandsInPreferences() {
        val result = runBlocking { ExperimentManager.requestPortalExperiments() }

        // getOrThrow rethrows the fetch's exception, so a failed request fails the test here, and
        // !! rejects a successful but null config.
        val config = result.getOrThrow()!!
        println("config from the stand-in: $config")
        // The server logs each request as method and path, so this proves the config came over the
        // network.
        assertTrue(StubServer.get().requests.contains("POST /security/client/config"))
        val context = AppUtil.getAppContext()
        val experiments = PreferenceHelper2.getString(context, "client_experiments", "")
        assertTrue(experiments, experiments.contains("clientUiStyle"))
        assertEquals("planB", ExperimentManager.getExpProtectPlan())
        assertTrue(PreferenceHelper2.getBoolean(context, "use_picture_verify", false))
        // handed on: the group ids go into every stat event, the permission rules to PermissionHelper
        assertEquals(config.expStyleDtoMap["clientUiStyle"]!!.expGroupId.toString(), ExperimentManager.joinExpGroupIds())
        // The config's sensitive-info version must reach PermissionHelper, the second consumer
        // besides the stat events.
        assertEquals(config.sensitiveInfoVer, PermissionHelper.getPermissionVersion())
    }

    @Test
    fun failedRequestKeepsStoredValues() {
        val context = AppUtil.getAppContext()
        // The seeded values differ from the server's (planC against planB, picture verify false
        // against true), so finding them unchanged shows the failed fetch wrote nothing.
        val stored = "{\"clientUiStyle\":{\"expGroupId\":7,\"expStyleParam\":\"0\"}}"
        PreferenceHelper2.setString(context, "client_experiments", stored)
        PreferenceHelper2.setString(context, "client_exp_protect_plan", "planC")
        PreferenceHelper2.setBoolean(context, "use_picture_verify", false)
        // Stopping the server before the call is what makes the request fail.
        StubServer.stop()

        val result = runBlocking { ExperimentManager.requestPortalExperiments() }

        println("without the stand-in: ${result.exceptionOrNull()}")
        assertTrue(result.isFailure)
        assertEquals(stored, PreferenceHelper2.getString(context, "client_experiments", ""))
        assertEquals("planC", ExperimentManager.getExpProtectPlan())
        // The read defaults to true, so getting false proves the stored false survived and was not
        // simply missing.
        assertEquals(false, PreferenceHelper2.getBoolean(context, "use_picture_verify", true))
    }
}
