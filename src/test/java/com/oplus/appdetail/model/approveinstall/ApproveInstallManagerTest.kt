/*
 * Drives ApproveInstallManager with a GuideResult that marks a package as approved, then records
 * installs of it. The test checks the JSON count map kept under one preference key, together with
 * the in-memory map from getInstallTimes. StubServer records the requests it receives. Stopping it
 * makes the upload fail so the counts must survive; restarting it lets the upload clear both
 * stores.
 */
package com.oplus.appdetail.model.approveinstall

import app.detail.util.PreferenceHelper2
import com.heytap.cdo.security.domain.pellenix.GuideConfig
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/**
 * Approve-install counts: an install of an approved app is counted in the preferences and
 * reported (POST /security/approve/install); the counts stay stored until the server answers 200.
 */
@RunWith(RobolectricTestRunner::class)
class ApproveInstallManagerTest {
    private val key = "appdetail_key_approve_app_install_time"

    @Before
    fun setUp() {
        StubServer.start()
        // Both the in-memory map and the stored JSON are reset before each test, so counts from
        // another test cannot show up here.
        ApproveInstallManager.getInstallTimes().clear()
        PreferenceHelper2.put(AppUtil.getAppContext(), key, null)
    }

    @After
    fun tearDown() {
        StubServer.stop()
    }

    private fun approve(pkg: String) {
        val config = GuideConfig()
        config.setApproveApp(true)
        config.setApproveInstall("0")
        val result = GuideResult()
        result.setGuideConfig(config)
        ApproveInstallManager.initApproveInstall(result, true, pkg)
    }

    private fun stored(): String? = PreferenceHelper2.get(AppUtil.getAppContext(), key, null)

    private fun waitFor(condition: () -> Boolean) {
        // Polls every 50 ms for up to 10 seconds and returns quietly on timeout, leaving the
        // failure to the assertions after it.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
        }
    }

    @Test
    fun countsKeptUntilTheServerAnswers200() {
        StubServer.stop()
        approve("com.example.approved")
        ApproveInstallManager.saveInstallPkg("com.example.approved")
        ApproveInstallManager.saveInstallPkg("com.example.approved")
        // The sleep gives the saves and any upload attempt time to run; with the server down, two
        // saves must still read as 2.
        Thread.sleep(1500)
        println("stored while offline: ${stored()}")
        assertEquals("{\"com.example.approved\":2}", stored())

        StubServer.start()
        // Once the server answers, both the stored JSON and the map are expected to empty; waitFor
        // covers an upload that finishes off the test thread.
        ApproveInstallManager.uploadInstallTime()
        waitFor { stored() == null }
        println("requests: ${StubServer.get().requests}, stored after the upload: ${stored()}")
        assertTrue(StubServer.get().requests.contains("POST /security/approve/install"))
        assertNull(stored())
        assertTrue(ApproveInstallManager.getInstallTimes().isEmpty())
    }

    @Test
    fun onlyApprovedAppsAreCounted() {
        // An empty GuideResult approves nothing, so the later save is dropped with no stored count
        // and no request.
        ApproveInstallManager.initApproveInstall(GuideResult(), true, "com.example.plain")
        assertFalse(ApproveInstallManager.isApproveApp("com.example.plain"))
        ApproveInstallManager.saveInstallPkg("com.example.plain")
        assertNull(stored())
        assertTrue(StubServer.get().requests.isEmpty())
    }
}
