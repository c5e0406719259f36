/*
 * Shows the pre-install guide page for an install request and ties it to shared state. onCreate
 * builds the jump parameters first, then registers the activity-scoped view model with them, then
 * sets a plain container and adds or reuses the guide fragment. That order lets fragments find the
 * view model as soon as they attach. When no fragment can be made, the installer's default result
 * is set and no page is added.
 */
package com.oplus.appdetail.model.guide.ui

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.caller.CallerResolver
import app.common.util.AppLog
import app.detail.route.JumpIntentHelper
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BackPressInterceptor
import com.oplus.appdetail.base.activity.BaseActivity
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.viewModel.GuideShareViewModel
import com.oplus.appdetail.model.guide.viewModel.GuideViewModelFactory
import com.oplus.appdetail.modelv2.helper.GuideFragmentFactory
import torvalix.ExtJumpHelper

/**
 * Host of the security guide shown before an install. The parsing activities start it with the
 * installer's intent and FLAG_ACTIVITY_FORWARD_RESULT, so the result set here (100 continue,
 * 200 cancel) goes straight back to the installer.
 *
 * It builds the jump parameters from that intent, keeps them in the activity-scoped
 * [GuideShareViewModel] that every guide fragment reads, and shows the fragment that
 * [GuideFragmentFactory] picks. A fragment that is a [BackPressInterceptor] gets the back press.
 */
class InstallGuideActivity : BaseActivity() {

    /**
     * Set once in onCreate. Reading it before then, or after the early return for a finishing
     * activity, throws UninitializedPropertyAccessException.
     */
    lateinit var shareViewModel: GuideShareViewModel
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Once finish() has been called there is no page to build, so neither the view model nor
        // the fragment is set up.
        if (isFinishing) {
            return
        }
        // The params may come ready-made (extra.key.ext.jump.params); else they are read from the
        // installer's intent, with the caller that started the install.
        val extJumpParam = JumpIntentHelper.getExtJumpParam(intent)
            ?: ExtJumpParam(intent, CallerResolver.getCallingPackage(this))
        // On recreation the provider below returns the view model kept from before, so the params
        // built here are not passed to it again.
        AppLog.debug(TAG, "onCreate extJumpParam = $extJumpParam")
        // Created here with its factory, so the fragments' ViewModelProvider(activity) finds it.
        shareViewModel = ViewModelProvider(this, GuideViewModelFactory(extJumpParam))
            .get(GuideShareViewModel::class.java)

        // The id must stay the same across recreation, because restored fragments put their views
        // back into the view with this id.
        val container = FrameLayout(this)
        container.id = R.id.install_guide_container
        setContentView(container)

        // After a configuration change or process restore the fragment manager already holds the
        // fragment under FRAGMENT_TAG, so a second one is not added.
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        if (fragment == null) {
            fragment = try {
                createGuideFragment(extJumpParam)
            } catch (t: Throwable) {
                // No page can be shown: the installer goes on with its own flow.
                AppLog.warn(TAG, "createGuideFragment fail: ${t.message}")
                // Reached when the factory throws. The return skips both the fragment transaction
                // and the back-press hook.
                ExtJumpHelper.setResultToInstallerDefault(this)
                return
            }
            // commitNow attaches the fragment before onCreate returns, not on a later pass of the
            // main loop.
            supportFragmentManager.beginTransaction()
                .replace(R.id.install_guide_container, fragment, FRAGMENT_TAG)
                .commitNow()
        }
        // Runs for a reused fragment as well, so a recreated activity passes back presses to it
        // again.
        if (fragment is BackPressInterceptor) {
            setBackPressInterceptor(fragment)
        }
    }

    /**
     * The page for this install, as [GuideFragmentFactory] picks it: the scanning pages when the
     * market app is installed and a package uri is given, else the plain guide
     * app.pellenix.GuideFragment. When no page can be made, the installer gets its default result.
     */
    private fun createGuideFragment(param: ExtJumpParam): Fragment {
        AppLog.debug(TAG, "createGuideFragment pkg=${param.pkg} packageUri=${param.packageUri}")
        return GuideFragmentFactory.createGuideFragment(param)
    }

    companion object {
        private const val TAG = "InstallGuideActivity"
        private const val FRAGMENT_TAG = "install_guide_fragment"
    }
}
