/*
 * Hosts InstallFinishFragment after building a JumpLaunchState off the main thread. The state is
 * handed to a PkgInstallViewModel factory, then a full-size container is created in code and the
 * fragment is placed into it. The state is kept so that finish can clear its cached share data by
 * track id. Finish also sets the normal activity result, and back presses route through finish.
 */
package com.oplus.appdetail.model.finish

import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BaseActivity
import com.oplus.appdetail.install.ActivityResultHelper
import com.oplus.appdetail.model.install.viewmodel.PkgInstallViewModel
import com.oplus.appdetail.model.install.viewmodel.PkgInstallViewModelFactory
import com.oplus.appdetail.modelv2.helper.ShareDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.installfinish.InstallFinishFragment

class InstallFinishActivity : BaseActivity() {

    /**
     * Assigned only once the IO step in onCreate completes, so finish can run before it is set.
     */
    private lateinit var installFinishHelper: JumpLaunchState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableCustomStatusBar()
        lifecycleScope.launch {
            // Until this returns, the activity has no content view and no fragment.
            val finishParamHelper = withContext(Dispatchers.IO) {
                JumpLaunchState(this@InstallFinishActivity, "1009")
            }
            installFinishHelper = finishParamHelper
            // The result is discarded; the call registers the view model in this activity's store,
            // so later requests for PkgInstallViewModel receive the one built from this state.
            ViewModelProvider(this@InstallFinishActivity, PkgInstallViewModelFactory(finishParamHelper)).get(PkgInstallViewModel::class.java)
            createContentLayout()

            val fragment = InstallFinishFragment()
            setBackPressInterceptor(fragment)
            val transaction = supportFragmentManager.beginTransaction()
            val existFragment = supportFragmentManager.findFragmentByTag("install_finish_fragment")

            // Enter and exit animations are applied only when a fragment with this tag is already
            // present, so the first show is not animated.
            if (existFragment != null) {
                transaction.setCustomAnimations(R.anim.activity_translation_y_enter_anim, R.anim.activity_translation_y_exit_anim)
            }
            transaction.replace(R.id.fragment_container, fragment, "install_finish_fragment")
            transaction.commit()
        }

    }

    private fun createContentLayout() {
        val contentView = FrameLayout(this)
        // -1 is MATCH_PARENT for both width and height.
        contentView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        contentView.setClipToPadding(false)
        // Must match the container id passed to replace below, so this layout has to exist before
        // the commit.
        contentView.id = R.id.fragment_container
        setContentView(contentView)
    }

    override fun finish() {
        ActivityResultHelper.setNormalResult(this)
        // Skips the cache cleanup when finish runs before the state has been built.
        if (::installFinishHelper.isInitialized) {
            ShareDataManager.clearCache(installFinishHelper.trackId)
        }
        super.finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finish()
    }
}
