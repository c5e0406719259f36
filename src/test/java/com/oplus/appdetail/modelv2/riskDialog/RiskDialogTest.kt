/*
 * Presses the guide's continue action on an empty fragment and waits for the AlertDialog that
 * DialogHelper.showConfigurableDialog ends up showing. The page's data comes from Page, a
 * GuideDataSource whose only meaningful values are its scene, its risks, its jump parameter and a
 * page key. pressContinue builds a fresh activity each time and pumps the main looper for up to
 * ten seconds. texts then gathers every visible string in the dialog for the assertions. Only the
 * online test starts the server, and tearDown stops it only then.
 */
package com.oplus.appdetail.modelv2.riskDialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.scene.SceneState
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.modelv2.guide.helper.GuideDataSource
import com.oplus.appdetail.modelv2.verify.IdentityVerifier
import com.oplus.appdetail.model.guide.repository.riskScan.ScanState
import guidestate.GuideState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * The "continue" check of the guide: pressing continue asks the server (POST /security/risk) which
 * risk dialog to show; its answer picks the dialog template. Offline, the code falls back to its own
 * confirm dialog for a high-risk app.
 */
@RunWith(RobolectricTestRunner::class)
class RiskDialogTest {

    /**
     * Fragments need a public no-argument constructor, hence a public nested class. Its plain
     * FrameLayout gives requireView() a view to anchor the dialog.
     */
    class PageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            FrameLayout(inflater.context)
    }

    /** The guide page's data: the scanned package with one risk, in the given scene. */
    private class Page(private val scene: SceneState, private val risks: List<BaseRisk>) : GuideDataSource {
        /**
         * An ACTION_VIEW intent whose URI carries the package, the URL-encoded app name and the
         * channel package. The second argument names the calling package.
         */
        private val param = ExtJumpParam(Intent(Intent.ACTION_VIEW,
            Uri.parse("appdetail://details?pkgName=com.example.tiny&appName=Tiny%20App&channelPkg=com.android.browser")),
            "com.android.packageinstaller")
        /**
         * Everything apart from the scene, the risks, the jump parameter and the key is null, an
         * empty LiveData or an empty string, and isSafe is false.
         */
        override fun getGuideResult(): GuideResult? = null
        override fun getStatusLiveData(): LiveData<GuideState> = MutableLiveData()
        override fun getRisks(): List<BaseRisk> = risks
        override fun getRiskDesc(): String = ""
        override fun getStrategy(): SceneState = scene
        override fun getRiskState(): LiveData<ScanState> = MutableLiveData()
        override fun getVerifyResult(): IdentityVerifier? = null
        override fun isSafe(): Boolean = false
        override fun getJumpParam(): ExtJumpParam = param
        /**
         * This returns the key "page_key", not the package named in the URI.
         */
        override fun getPackageName(): String = "page_key"
    }

    /**
     * Records whether this test started the server, so tearDown never stops one that it did not
     * start.
     */
    private var serverStarted = false

    @After
    fun tearDown() {
        if (serverStarted) StubServer.stop()
    }

    private fun pressContinue(page: GuideDataSource): AlertDialog? {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = PageFragment()
        // commitNow attaches the fragment at once, so requireView() on the next line already has a
        // view.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        DialogHelper.showConfigurableDialog(fragment.requireView(), page)
        // The answer may arrive from another thread and be posted back, so the main looper is
        // idled in a loop. The most recent dialog counts only once it is a showing AlertDialog.
        // After ten seconds without one, the result is null.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog is AlertDialog && dialog.isShowing) return dialog
            Thread.sleep(20)
        }
        return null
    }

    /**
     * An anonymous BaseRisk with the id "risk.root" whose display name is set in its initializer.
     * Each call makes a new object.
     */
    private fun rootedRisk(): BaseRisk = object : BaseRisk("risk.root") { init { riskName = "Rooted device" } }

    /**
     * Walks the view tree depth first from the decor view and keeps every non-empty TextView text
     * in view order. Buttons extend TextView, so their labels are included.
     */
    private fun texts(dialog: AlertDialog): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // The dialog is already showing when it reaches here, so its window is present.
        walk(dialog.window!!.decorView)
        return out
    }

    @Test
    fun serverAnswerPicksTheDialogTemplate() {
        StubServer.start()
        serverStarted = true
        // a risky (blocked) app: risk level 2, which the server answers with its "text_aware" dialog
        val dialog = pressContinue(Page(SceneState.BlockedScene(listOf(rootedRisk())), listOf(rootedRisk())))
        // The server keeps each request as method and path, so the check proves the continue press
        // reached it.
        assertTrue(StubServer.get().requests.contains("POST /security/risk"))
        assertNotNull(dialog)
        val shown = texts(dialog!!)
        assertTrue(shown.toString(), shown.contains("Risky app"))
        // the request's risk label came back in the text; the aware template shows its check box
        assertTrue(shown.toString(), shown.any { it.contains("Rooted device") })
        assertTrue(shown.toString(), shown.contains("I understand the risk"))
    }

    @Test
    fun offlineFallsBackToTheConfirmDialog() {
        // no server: the check fails and a high-risk (error scene) app gets the code's own dialog
        val dialog = pressContinue(Page(SceneState.ErrorScene(listOf(rootedRisk())), listOf(rootedRisk())))
        assertNotNull(dialog)
        val shown = texts(dialog!!)
        assertTrue(shown.toString(), shown.contains("Install anyway?"))
        assertTrue(shown.toString(), shown.contains("Continue install"))
    }
}
