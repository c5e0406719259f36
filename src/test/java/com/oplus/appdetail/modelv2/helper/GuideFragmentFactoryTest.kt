/*
 * Checks which guide fragment GuideFragmentFactory builds as three conditions change: whether the
 * market package is installed, whether the jump parameter carries an APK URI, and the value of the
 * secure minor_mode setting. All steps run in one test and each step keeps the state the previous
 * one left. The package installed at the market step stays installed for the minors checks, so the
 * assertions hold only in this order.
 */
package com.oplus.appdetail.modelv2.helper

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.pellenix.GuideFragment
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.modelv2.guide.fragment.BasicMinorsFragment
import com.oplus.appdetail.modelv2.guide.fragment.EnhanceGuardFragment
import com.oplus.appdetail.modelv2.guide.fragment.EnhanceMinorsFragment
import host.InstallerHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Which guide page an install gets: the plain guide without the market or without a package to
 * scan; with both, the scanning guide, or one of the minors pages while the system's minors mode is
 * on (the enhanced level closes installs).
 */
@RunWith(RobolectricTestRunner::class)
class GuideFragmentFactoryTest {

    /**
     * This is a getter, so every use fetches the current Robolectric application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Builds the jump parameter from an appdetail URI whose query holds the package name and
     * version code. When withPackage is true, the query also holds the URL-encoded file URI of an
     * APK. The second constructor argument is always null here.
     */
    private fun param(withPackage: Boolean): ExtJumpParam {
        val query = "pkgName=com.example.notes&appVersionCode=3" +
            if (withPackage) "&mPackageUri=file%3A%2F%2F%2Ftmp%2Fnotes.apk" else ""
        return ExtJumpParam(Intent().setData(Uri.parse("appdetail://details?$query")), null)
    }

    @Test
    fun pageFollowsMarketPackageAndMinorsMode() {
        // Nothing is installed yet, so even with an APK URI the plain GuideFragment comes back.
        assertTrue(GuideFragmentFactory.createGuideFragment(param(true)) is GuideFragment)

        // The market package stays installed from here to the end of the test.
        InstallerHost.installPackage(app, "com.heytap.market", 1, "1.0", null)
        assertTrue(GuideFragmentFactory.createGuideFragment(param(false)) is GuideFragment)
        // A null parameter, like one without a package URI, falls back to the plain guide.
        assertTrue(GuideFragmentFactory.createGuideFragment(null) is GuideFragment)
        assertTrue(GuideFragmentFactory.createGuideFragment(param(true)) is EnhanceGuardFragment)

        // The value written to minor_mode picks the page: 1 gives BasicMinorsFragment and 2 gives
        // EnhanceMinorsFragment, with the market and the APK URI both present.
        Settings.Secure.putInt(app.contentResolver, "minor_mode", 1)
        assertTrue(GuideFragmentFactory.createGuideFragment(param(true)) is BasicMinorsFragment)
        Settings.Secure.putInt(app.contentResolver, "minor_mode", 2)
        assertTrue(GuideFragmentFactory.createGuideFragment(param(true)) is EnhanceMinorsFragment)
    }
}
